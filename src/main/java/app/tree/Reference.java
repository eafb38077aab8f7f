/*
 * A structural node with ordered children. Entering it falls back to visitDefault.
 */
package app.tree;

public class Reference extends Node {

    public Reference(Node... children) {
        super(children);
    }
}
