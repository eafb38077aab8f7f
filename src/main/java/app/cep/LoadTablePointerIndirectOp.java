package app.cep;

/**
 * Makes the table whose number operand A points to the current table.
 */
class LoadTablePointerIndirectOp extends Operation {
	LoadTablePointerIndirectOp() {
		super(0);
	}

	@Override
	void execute(Interpreter interp, CostAccumulator cost) {
		interp.lastIdx = (int) interp.readReg(firstInt(interp, 0) | 0x800) & 0xFF;
		interp.currentRefs = interp.tableRefs[interp.lastIdx];
	}
}
