/*
 * Walks tree nodes by type: visit routes a node to the method for its kind, which calls the node's
 * accept with this visitor and returns the node unchanged. The boolean callbacks fall through one
 * chain: group, jump, hex tag and variable go to visitText, then visitElement, visitRecord and
 * visitDefault, which answers true. A subclass can hook in at any level, as TreePrinter does with
 * visitText, visitRecord and visitHexTag.
 */
package app.tree;

public class TreeVisitor implements Visitor {


    public Node visit(Node node, Object param) {

        if (node instanceof Reference) {
            return visitReference((Reference) node, param);
        }

        if (node instanceof Procedure) {
            return visitProcedure((Procedure) node, param);
        }

        if (node instanceof Operator) {
            return visitOperator((Operator) node, param);
        }

        // Anything that is not a Reference, Procedure or Operator is cast to Statement, so a node
        // of another type throws ClassCastException. The checks run in this order, so a node
        // matching more than one type goes to the first.
        return visitStatement((Statement) node, param);
    }

    public Operator visitOperator(Operator op, Object param) {
        op.accept(this, param);
        return op;
    }

    public Procedure visitProcedure(Procedure proc, Object param) {
        proc.accept(this, param);
        return proc;
    }

    public Reference visitReference(Reference ref, Object param) {
        ref.accept(this, param);
        return ref;
    }

    public Statement visitStatement(Statement stm, Object param) {
        stm.accept(this, param);
        return stm;
    }

    @Override
    public boolean visitGroup(Group node, Object param) {
        return visitText(node, param);
    }

    @Override
    public boolean visitJump(Jump node, Object param) {
        return visitText(node, param);
    }

    @Override
    public boolean visitHexTag(HexTag node, Object param) {
        return visitText(node, param);
    }

    @Override
    public boolean visitVariable(Variable node, Object param) {
        return visitText(node, param);
    }

    protected boolean visitRecord(Record record, Object param) {
        return visitDefault(record, param);
    }

    protected boolean visitText(Text node, Object param) {
        return visitElement(node, param);
    }

    protected boolean visitDefault(Node node, Object param) {

        // true tells the caller to descend into the node; the print overrides return false to stop
        // there.
        return true; // descend
    }

    protected boolean visitElement(Element node, Object param) {
        return visitRecord(node, param);
    }

}
