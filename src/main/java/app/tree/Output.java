/*
 * Appends text to a builder owned by the caller and carries the print state of its printer.
 */
package app.tree;

public class Output {

    private final StringBuilder target;
    final State state;

    public Output(StringBuilder target, State state) {
        this.target = target;
        this.state = state;
    }

    public void append(String s) {
        target.append(s);
    }
}
