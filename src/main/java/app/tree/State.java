package app.tree;

/**
 * Print state shared by all the outputs of one TreePrinter.
 */
public class State {
}
