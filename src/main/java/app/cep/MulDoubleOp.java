package app.cep;

import app.opcode.Opcode;

/**
 * MUL_DBL multiplies two 64-bit floating point numbers.
 * <p>
 * Operands:
 * <ul>
 * <li>2x FLOAT64
 * </ul>
 * <p>
 * Results:
 * <ul>
 * <li>product (FLOAT64)
 * </ul>
 */
class MulDoubleOp extends Operation {
	MulDoubleOp() {
		super(Opcode.MUL_DBL);
	}

	@Override
	void execute(Interpreter interp, CostAccumulator cost) {
		long[] values = longWindow(interp);
		interp.pushDouble(Double.longBitsToDouble(values[0]) * Double.longBitsToDouble(values[1]));
	}
}
