/*
 * Keeps ints in insertion order in a growable array. add allows duplicates, while record skips
 * values already present.
 */
package data;

import java.util.Arrays;

/**
 * Ints in the order added.
 */
public class IntSet {
	private int[] values;
	private int size;

	public IntSet(int capacity) {
		// The capacity is at least 1, so doubling in add never stays at zero.
		values = new int[Math.max(capacity, 1)];
	}

	public void add(int value) {
		if (size == values.length)
			values = Arrays.copyOf(values, size * 2);
		values[size++] = value;
	}

	public void record(int value) {
		// contains scans linearly, so each record call costs time proportional to the current
		// size.
		if (!contains(value))
			add(value);
	}

	public boolean contains(int value) {
		for (int i = 0; i < size; i++)
			if (values[i] == value)
				return true;
		return false;
	}

	public void clear() {
		// Only the count is reset, and old values stay in the array until they are overwritten.
		size = 0;
	}

	public int get(int i) {
		return values[i];
	}

	public int size() {
		return size;
	}

	/**
	 * A copy of the values, sorted when asked.
	 */
	public int[] toArray(boolean sorted) {
		int[] copy = Arrays.copyOf(values, size);
		if (sorted)
			Arrays.sort(copy);
		return copy;
	}
}
