/*
 * A record whose entry dispatches to visitElement instead of visitRecord.
 */
package app.tree;

public class Element extends Record {

    public Element(String text) {
        super(text);
    }

    @Override
    boolean enter(TreeVisitor visitor, Object param) {
        return visitor.visitElement(this, param);
    }
}
