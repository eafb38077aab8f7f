package app.cep;

/**
 * Makes table A (its value) of B entries that name no register yet.
 */
class InitVirtualTableOp extends Operation {
	InitVirtualTableOp() {
		super(0);
	}

	@Override
	void execute(Interpreter interp, CostAccumulator cost) {
		long[] values = longs(interp, 0);
		interp.tableRefs[(int) values[0] & 0xFF] = new int[(int) values[1]];
	}
}
