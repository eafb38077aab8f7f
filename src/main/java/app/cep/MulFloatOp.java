package app.cep;

import app.opcode.Opcode;

/**
 * MUL_FLT multiplies two 32-bit floating point numbers.
 * <p>
 * Operands:
 * <ul>
 * <li>2x FLOAT32
 * </ul>
 * <p>
 * Results:
 * <ul>
 * <li>product (FLOAT32)
 * </ul>
 */
class MulFloatOp extends Operation {
	MulFloatOp() {
		super(Opcode.MUL_FLT);
	}

	@Override
	void execute(Interpreter interp, CostAccumulator cost) {
		long[] values = longWindow(interp);
		interp.pushFloat(Float.intBitsToFloat((int) values[0]) * Float.intBitsToFloat((int) values[1]));
	}
}
