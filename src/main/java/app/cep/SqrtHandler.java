/*
 * Handles SQRT by reading word 0 of longWindow as double bits and pushing its square root; a
 * negative input gives NaN.
 */
package app.cep;

import app.opcode.Opcode;

class SqrtHandler extends Operation {
    SqrtHandler() {
        super(Opcode.SQRT);
    }

    @Override
    void execute(Interpreter interpreter, CostAccumulator cost) {
        interpreter.pushDouble(Math.sqrt(Double.longBitsToDouble(longWindow(interpreter)[0])));
    }
}
