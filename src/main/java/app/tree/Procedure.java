/*
 * A structural node with ordered children. Entering it falls back to visitDefault.
 */
package app.tree;

public class Procedure extends Node {

    public Procedure(Node... children) {
        super(children);
    }
}
