package app.cep;

/**
 * Does nothing.
 */
class NoopOp extends Operation {
	NoopOp() {
		super(0);
	}

	@Override
	void execute(Interpreter interp, CostAccumulator cost) {
		// nothing to do
	}
}
