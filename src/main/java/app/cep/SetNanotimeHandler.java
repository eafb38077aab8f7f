/*
 * Handles SET_NANOTIME by passing the first value from longs to the memory model as its time
 * offset.
 */
package app.cep;

import app.opcode.Opcode;

class SetNanotimeHandler extends Operation {
    SetNanotimeHandler() {
        super(Opcode.SET_NANOTIME);
    }

    @Override
    void execute(Interpreter interpreter, CostAccumulator cost) {
        final var longs = this.longs(interpreter, 0);
        interpreter.memory.setTimeOffset(longs[0]);
    }
}
