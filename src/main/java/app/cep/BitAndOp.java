/*
 * Pushes the bitwise AND of the two long operands taken from longWindow.
 */
package app.cep;

import app.opcode.Opcode;

@SuppressWarnings("WeakerAccess")
class BitAndOp extends Operation {
	BitAndOp() {
		super(Opcode.BIT_AND);
	}

	@Override
	void execute(Interpreter interpreter, CostAccumulator costAccumulator) {
		long[] longs = longWindow(interpreter);
		interpreter.pushLong(longs[0] & longs[1]);
	}
}
