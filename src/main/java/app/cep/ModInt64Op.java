package app.cep;

import app.opcode.Opcode;

/**
 * MOD_INT64 computes the remainder of two 64-bit integers.
 * <p>
 * Operands:
 * <ul>
 * <li>2x INT64
 * </ul>
 * <p>
 * Results:
 * <ul>
 * <li>integer modulo (INT64)
 * </ul>
 */
class ModInt64Op extends Operation {
	ModInt64Op() {
		super(Opcode.MOD_INT64);
	}

	@Override
	void execute(Interpreter interp, CostAccumulator cost) {
		long[] values = longWindow(interp);
		interp.pushLong(values[0] % values[1]);
	}
}
