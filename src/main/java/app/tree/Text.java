/*
 * An element that exposes its text through getText. Entering it calls visitText instead of
 * visitElement.
 */
package app.tree;

public class Text extends Element {

    public Text(String text) {
        super(text);
    }

    public String getText() {
        return text;
    }

    @Override
    boolean enter(TreeVisitor visitor, Object param) {
        return visitor.visitText(this, param);
    }
}
