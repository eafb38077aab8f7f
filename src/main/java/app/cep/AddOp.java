package app.cep;

import app.opcode.Opcode;

/**
 * SUB_DBL subtracts the second double from the first.
 */
class AddOp extends Operation {
	AddOp() {
		super(Opcode.SUB_DBL);
	}

	@Override
	void execute(Interpreter interp, CostAccumulator cost) {
		long[] values = longWindow(interp);
		interp.pushDouble(Double.longBitsToDouble(values[0]) - Double.longBitsToDouble(values[1]));
	}
}
