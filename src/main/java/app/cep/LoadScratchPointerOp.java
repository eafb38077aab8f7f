package app.cep;

/**
 * Takes the value of A as the scratch register id.
 */
class LoadScratchPointerOp extends Operation {
	LoadScratchPointerOp() {
		super(0);
	}

	@Override
	void execute(Interpreter interp, CostAccumulator cost) {
		interp.lastLoaded = (int) firstLong(interp, 0);
	}
}
