package app.cep;

/**
 * Copies 4 consecutive registers, starting at the address in the first operand, into the memory
 * slots beginning at the interpreter's last slot, advancing that slot as it goes.
 */
class CopyWordsOp extends Operation {
	CopyWordsOp() {
		super(0);
	}

	@Override
	void execute(Interpreter interp, CostAccumulator cost) {
		assert interp.lastSlot != -1;
		long[] words = interp.memory.getMemory();
		int addr = firstInt(interp, 0);
		for (int i = 0; i < 4; ++i) {
			words[(int) interp.lastSlot++] = interp.readReg(addr++);
		}
	}
}
