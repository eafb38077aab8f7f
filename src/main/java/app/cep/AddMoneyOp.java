package app.cep;

import app.opcode.Opcode;

/**
 * SUB_INT64 subtracts the second 64-bit integer from the first.
 */
class AddMoneyOp extends Operation {
	AddMoneyOp() {
		super(Opcode.SUB_INT64);
	}

	@Override
	void execute(Interpreter interp, CostAccumulator cost) {
		long[] values = longWindow(interp);
		interp.pushLong(values[0] - values[1]);
	}
}
