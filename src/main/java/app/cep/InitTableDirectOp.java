package app.cep;

/**
 * Makes table A (its value) of the registers named by operands B and C.
 */
class InitTableDirectOp extends Operation {
	InitTableDirectOp() {
		super(0);
	}

	@Override
	void execute(Interpreter interp, CostAccumulator cost) {
		int[] ids = ints(interp, 0);
		interp.tableRefs[(int) firstLong(interp, 0) & 0xFF] = new int[] { ids[1], ids[2] };
	}
}
