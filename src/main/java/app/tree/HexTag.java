/*
 * A text node that carries a numeric value beside its text. Entering it calls visitHexTag rather
 * than visitText.
 */
package app.tree;

public class HexTag extends Text {

    private final long value;

    public HexTag(String text, long value) {
        super(text);
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    @Override
    boolean enter(TreeVisitor visitor, Object param) {
        return visitor.visitHexTag(this, param);
    }
}
