/*
 * A structural node with ordered children. Entering it falls back to visitDefault.
 */
package app.tree;

public class Operator extends Node {

    public Operator(Node... children) {
        super(children);
    }
}
