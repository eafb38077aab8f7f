package app.cep;

/**
 * Sets the current table number to the value of A without loading it.
 */
class SetEngineParamOp extends Operation {
	SetEngineParamOp() {
		super(0);
	}

	@Override
	void execute(Interpreter interp, CostAccumulator cost) {
		interp.lastIdx = (int) firstLong(interp, 0);
	}
}
