/*
 * Shifts operand 0 right by operand 1, filling with zeros, so -1 >>> 60 gives 15; the count is
 * taken modulo 64.
 */
package app.cep;

import app.opcode.Opcode;

@SuppressWarnings("WeakerAccess")
class BitUnsignedShiftRightOp extends Operation {
	BitUnsignedShiftRightOp() {
		super(Opcode.BIT_URSHIFT);
	}

	@Override
	void execute(Interpreter interpreter, CostAccumulator costAccumulator) {
		long[] longs = longWindow(interpreter);
		interpreter.pushLong(longs[0] >>> (int) longs[1]);
	}
}
