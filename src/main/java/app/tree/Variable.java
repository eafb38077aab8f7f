/*
 * A text node whose entry dispatches to visitVariable rather than visitText.
 */
package app.tree;

public class Variable extends Text {

    public Variable(String text) {
        super(text);
    }

    @Override
    boolean enter(TreeVisitor visitor, Object param) {
        return visitor.visitVariable(this, param);
    }
}
