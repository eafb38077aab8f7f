/*
 * An unchecked exception that carries no message or cause of its own.
 */
package app.tree;

public class TreeException extends RuntimeException {
}
