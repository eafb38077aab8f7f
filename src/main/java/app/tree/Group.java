/*
 * A text node whose entry dispatches to visitGroup rather than visitText.
 */
package app.tree;

public class Group extends Text {

    public Group(String text) {
        super(text);
    }

    @Override
    boolean enter(TreeVisitor visitor, Object param) {
        return visitor.visitGroup(this, param);
    }
}
