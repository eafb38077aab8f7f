/*
 * A text node whose entry dispatches to visitJump rather than visitText.
 */
package app.tree;

public class Jump extends Text {

    public Jump(String text) {
        super(text);
    }

    @Override
    boolean enter(TreeVisitor visitor, Object param) {
        return visitor.visitJump(this, param);
    }
}
