/*
 * A structural node with ordered children. Entering it falls back to visitDefault.
 */
package app.tree;

public class Statement extends Node {

    public Statement(Node... children) {
        super(children);
    }
}
