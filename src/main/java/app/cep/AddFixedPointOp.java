package app.cep;

import app.opcode.Opcode;

/**
 * SUB_FLT subtracts the second float (low 32 bits) from the first.
 */
class AddFixedPointOp extends Operation {
	AddFixedPointOp() {
		super(Opcode.SUB_FLT);
	}

	@Override
	void execute(Interpreter interp, CostAccumulator cost) {
		long[] values = longWindow(interp);
		interp.pushFloat(Float.intBitsToFloat((int) values[0]) - Float.intBitsToFloat((int) values[1]));
	}
}
