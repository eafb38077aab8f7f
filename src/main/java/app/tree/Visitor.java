/*
 * Callbacks for four text node kinds, each taking the node and a parameter and returning a
 * boolean.
 */
package app.tree;

public interface Visitor {

    boolean visitGroup(Group node, Object param);

    boolean visitJump(Jump node, Object param);

    boolean visitHexTag(HexTag node, Object param);

    boolean visitVariable(Variable node, Object param);
}
