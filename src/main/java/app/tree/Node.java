package app.tree;

import java.util.List;

public abstract class Node {

    private final List<Node> children;

    protected Node(Node... children) {
        this.children = List.of(children);
    }

    /**
     * Visits this node and, if the visitor returns true, its children in order.
     */
    public void accept(TreeVisitor visitor, Object param) {
        if (enter(visitor, param)) {
            for (Node child : children) {
                // TreeVisitor.visit takes only the structural kinds; records are accepted directly.
                if (child instanceof Record)
                    child.accept(visitor, param);
                else
                    visitor.visit(child, param);
            }
        }
    }

    /**
     * Calls the visitor's method for this node's kind. Returns true to descend.
     */
    boolean enter(TreeVisitor visitor, Object param) {
        return visitor.visitDefault(this, param);
    }
}
