/*
 * Pushes the bitwise OR of the two long operands taken from longWindow.
 */
package app.cep;

import app.opcode.Opcode;

@SuppressWarnings("WeakerAccess")
class BitOrOp extends Operation {
	BitOrOp() {
		super(Opcode.BIT_OR);
	}

	@Override
	void execute(Interpreter interpreter, CostAccumulator costAccumulator) {
		long[] longs = longWindow(interpreter);
		interpreter.pushLong(longs[0] | longs[1]);
	}
}
