/*
 * Clears both the current table reference and its number, leaving no table selected.
 */
package app.cep;

/**
 * Leaves no table current.
 */
class LoadEmptyTablePointerOp extends Operation {
	LoadEmptyTablePointerOp() {
		super(0);
	}

	@Override
	void execute(Interpreter interp, CostAccumulator cost) {
		interp.currentRefs = null;
		interp.lastIdx = -1;
	}
}
