/*
 * Builds one tree holding each node kind and checks that printing it joins their text in order,
 * showing a HexTag as its name plus a hex comment.
 */
package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TreePrinterTest {

    @Test
    void printsEveryNodeKind() {
        Node tree = new Statement(
                new Variable("x"),
                new Operator(new Text(" = ")),
                new Procedure(
                        new Record("f"),
                        new Group("("),
                        new Reference(new Element("y")),
                        new Text(", "),
                        new HexTag("TAG", 0x2a),
                        new Group(")")),
                new Jump("; goto end"));

        assertEquals("x = f(y, TAG/*0x2a*/); goto end", new TreePrinter().print(tree));
        // The second argument prepends that many spaces, here two.
        assertEquals("  x = f(y, TAG/*0x2a*/); goto end", new TreePrinter().print(tree, 2));
    }
}
