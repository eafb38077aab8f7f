package app.cep;

/**
 * Makes table A (its value) the current table.
 */
class LoadTablePointerOp extends Operation {
	LoadTablePointerOp() {
		super(0);
	}

	@Override
	void execute(Interpreter interp, CostAccumulator cost) {
		interp.lastIdx = (int) firstLong(interp, 0) & 0xFF;
		interp.currentRefs = interp.tableRefs[interp.lastIdx];
	}
}
