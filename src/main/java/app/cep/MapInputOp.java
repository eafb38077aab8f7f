package app.cep;

/**
 * Pushes the register that entry A (its value) of the current table names.
 */
class MapInputOp extends Operation {
	MapInputOp() {
		super(0);
	}

	@Override
	void execute(Interpreter interp, CostAccumulator cost) {
		interp.pushLong(interp.readReg(interp.currentRefs[(int) firstLong(interp, 0)]));
	}
}
