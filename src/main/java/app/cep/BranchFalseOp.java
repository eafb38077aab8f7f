package app.cep;

/**
 * Counterpart of BranchTrueOp: pushes the second value of the window if the recorded flag is set,
 * otherwise the first one.
 */
class BranchFalseOp extends Operation {
	BranchFalseOp() {
		super(3);
	}

	@Override
	void execute(Interpreter interp, CostAccumulator cost) {
		long[] values = longs(interp, 2);
		if (interp.hasPending)
			interp.pushLong(values[1]);
		else
			interp.pushLong(values[0]);
	}
}
