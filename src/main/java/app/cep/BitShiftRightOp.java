/*
 * Arithmetic right shift of operand 0 by operand 1, copying the sign bit in; the count is taken
 * modulo 64.
 */
package app.cep;

import app.opcode.Opcode;

@SuppressWarnings({"WeakerAccess", "unused"})
class BitShiftRightOp extends Operation {
	BitShiftRightOp() {
		super(Opcode.BIT_RSHIFT);
	}

	@Override
	void execute(Interpreter interpreter, CostAccumulator costAccumulator) {
		long[] longs = longWindow(interpreter);
		interpreter.pushLong(longs[0] >> (int) longs[1]);
	}
}
