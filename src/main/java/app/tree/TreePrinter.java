package app.tree;

public class TreePrinter extends TreeVisitor {

    /**
     * One State is shared by every call on this printer, including all callers that go through
     * INSTANCE.
     */
    private final State state = new State();


    public String print(Node node) {
        return print(node, 0);
    }

    public String print(Node node, int indent) {
        return printTo(node, indent, new StringBuilder(1000)).toString();
    }

    /**
     * Appends indent spaces and the tree to target and returns it. If a TreeException is thrown,
     * its stack trace is printed and whatever was appended before it stays in target.
     */
    public StringBuilder printTo(Node node, int indent, StringBuilder target) {

        target.append(" ".repeat(indent));
        try {
            visit(node, new Output(target, state));
        } catch (TreeException e) {
            e.printStackTrace();
        }

        return target;
    }

    protected boolean visitText(Text text, Object ctx) {
        return printText(text, (Output) ctx);
    }

    /**
     * Returning false stops descent into the node's children.
     */
    protected boolean printText(Text text, Output target) {
        target.append(text.getText());
        return false; // end
    }

    @Override
    protected boolean visitRecord(Record record, Object ctx) {
        return printRecord(record, (Output) ctx);
    }

    protected boolean printRecord(Record record, Output target) {
        target.append(record.toString());
        return false; // end
    }

    @Override
    public boolean visitHexTag(HexTag node, Object ctx) {
        return printHexTag(node, (Output) ctx);
    }

    public boolean printHexTag(HexTag node, Output out) {

        super.visitHexTag(node, out);

        long value = node.getValue();
        out.append("/*");
        out.append(String.format("0x%x", value));
        out.append("*/");

        return false; // end
    }

    static final TreePrinter INSTANCE = new TreePrinter();

}
