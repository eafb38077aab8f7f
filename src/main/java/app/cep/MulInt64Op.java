package app.cep;

import app.opcode.Opcode;

/**
 * MUL_INT64 performs integer multiplication on 64-bit signed integers.
 * <p>
 * Operands:
 * <ul>
 * <li>2x INT64
 * </ul>
 * <p>
 * Results:
 * <ul>
 * <li>product (INT64)
 * </ul>
 */
class MulInt64Op extends Operation {
	MulInt64Op() {
		super(Opcode.MUL_INT64);
	}

	@Override
	void execute(Interpreter interp, CostAccumulator cost) {
		long[] values = longWindow(interp);
		interp.pushLong(values[0] * values[1]);
	}
}
