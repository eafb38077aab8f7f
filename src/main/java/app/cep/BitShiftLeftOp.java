/*
 * Shifts operand 0 left by operand 1; Java uses only the low 6 bits of the count, so 65 shifts by
 * 1.
 */
package app.cep;

import app.opcode.Opcode;

@SuppressWarnings("WeakerAccess")
class BitShiftLeftOp extends Operation {
	BitShiftLeftOp() {
		super(Opcode.BIT_LSHIFT);
	}

	@Override
	void execute(Interpreter interpreter, CostAccumulator costAccumulator) {
		long[] longs = longWindow(interpreter);
		interpreter.pushLong(longs[0] << (int) longs[1]);
	}
}
