package layout;

/**
 * Register ranges: the input frame, the output state and the program's globals.
 */
public enum Section {
	INPUT(0x000, 0x100), OUTPUT(0x100, 0x100), GLOBAL(0x200, 0x600);

	private final int offset;
	private final int count;

	Section(int offset, int count) {
		this.offset = offset;
		this.count = count;
	}

	public int getOffset() {
		return offset;
	}

	public int getCount() {
		return count;
	}
}
