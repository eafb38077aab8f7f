/*
 * Marks slot numbers as busy or free, backed by a BitSet.
 */
package bits;

import java.util.BitSet;

/**
 * Busy bits by slot number.
 */
public class SlotSet {
	private final BitSet bits;

	public SlotSet(int size) {
		// The size is only an initial capacity, so slots past it still work because the BitSet
		// grows.
		bits = new BitSet(size);
	}

	public boolean isSet(int slot) {
		return bits.get(slot);
	}

	public void set(int slot) {
		bits.set(slot);
	}

	public void clear(int slot) {
		bits.clear(slot);
	}

	public void clearAll() {
		bits.clear();
	}
}
