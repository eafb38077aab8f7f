/*
 * A childless node that holds text. toString returns that text, and entering it calls visitRecord.
 */
package app.tree;

public class Record extends Node {

    final String text;

    public Record(String text) {
        this.text = text;
    }

    @Override
    boolean enter(TreeVisitor visitor, Object param) {
        return visitor.visitRecord(this, param);
    }

    @Override
    public String toString() {
        return text;
    }
}
