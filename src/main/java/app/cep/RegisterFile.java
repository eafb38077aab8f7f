package app.cep;

/**
 * 4096 registers in one array. Ids from 0x800 on are the pointer registers that ADD_ADDR writes.
 */
class RegisterFile {
	private final long[] regs = new long[0x1000];

	long read(int id) {
		return regs[id];
	}

	void write(int id, long value) {
		regs[id] = value;
	}

	/**
	 * The array that holds register id, at offset(id).
	 */
	long[] array(int id) {
		return regs;
	}

	int offset(int id) {
		return id;
	}

	void writeRegion(int start, long[] values) {
		System.arraycopy(values, 0, regs, start, values.length);
	}

	/**
	 * Zeroes length registers from start, so a run starts from an empty region.
	 */
	void resizeRegion(int start, int length) {
		java.util.Arrays.fill(regs, start, start + length, 0);
	}

	void readRegion(int start, long[] values) {
		System.arraycopy(regs, start, values, 0, values.length);
	}
}
