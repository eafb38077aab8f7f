package app.cep;

/**
 * Records whether the interpreter is stalled and pushes the first value of the window if it is,
 * otherwise the second one.
 */
class BranchTrueOp extends Operation {
	BranchTrueOp() {
		super(3);
	}

	@Override
	void execute(Interpreter interp, CostAccumulator cost) {
		long[] values = longs(interp, 1);
		if ((interp.hasPending = interp.isStalled()))
			interp.pushLong(values[0]);
		else
			interp.pushLong(values[1]);
	}
}
