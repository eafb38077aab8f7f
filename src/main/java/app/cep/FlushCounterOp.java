package app.cep;

/**
 * Pushes the value held in the interpreter's last slot (see LoadCounterOp) and clears it.
 */
class FlushCounterOp extends Operation {
	FlushCounterOp() {
		super(0);
	}

	@Override
	void execute(Interpreter interp, CostAccumulator cost) {
		assert interp.lastSlot != -1;
		interp.pushLong(interp.lastSlot);
		interp.lastSlot = -1;
	}
}
