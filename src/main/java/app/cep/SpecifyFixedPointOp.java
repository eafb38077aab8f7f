package app.cep;

/**
 * Points entry A (its value) of the current table at register B.
 */
class SpecifyFixedPointOp extends Operation {
	SpecifyFixedPointOp() {
		super(0);
	}

	@Override
	void execute(Interpreter interp, CostAccumulator cost) {
		interp.currentRefs[(int) firstLong(interp, 0)] = ints(interp, 0)[1];
	}
}
