package app.cep;

/**
 * Loads the first value of the current window into the interpreter's last slot.
 */
class LoadCounterOp extends Operation {
	LoadCounterOp() {
		super(0);
	}

	@Override
	void execute(Interpreter interp, CostAccumulator cost) {
		assert interp.lastSlot == -1;
		interp.lastSlot = longs(interp, 0)[0];
	}
}
