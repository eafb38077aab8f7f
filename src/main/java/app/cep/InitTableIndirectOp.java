package app.cep;

/**
 * Makes table A (its value) of the registers that operands B and C point to.
 */
class InitTableIndirectOp extends Operation {
	InitTableIndirectOp() {
		super(0);
	}

	@Override
	void execute(Interpreter interp, CostAccumulator cost) {
		int[] ids = ints(interp, 0);
		interp.tableRefs[(int) firstLong(interp, 0) & 0xFF] = new int[] { ids[1] | 0x800, ids[2] | 0x800 };
	}
}
