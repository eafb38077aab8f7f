package app.cep;

/**
 * Sets the interpreter's pending depth to the current cycle.
 */
class ResetCursorOp extends Operation {
	ResetCursorOp() {
		super(0);
	}

	@Override
	void execute(Interpreter interp, CostAccumulator cost) {
		interp.pendingDepth = interp.cycle;
	}
}
