/*
 * Appends longs to an array that grows on demand. reset empties it for reuse without shrinking the
 * array.
 */
package data;

import java.util.Arrays;

/**
 * A growing run of longs.
 */
public class Journal {
	private long[] words;
	private int size;

	public Journal(int capacity) {
		words = new long[capacity];
	}

	public void append(long[] values, int from, int count) {
		// Grows to double the capacity or to exactly what is needed, whichever is larger. For
		// example, with capacity 4 holding 3 words, adding 10 gives max(8, 13) = 13.
		if (size + count > words.length)
			words = Arrays.copyOf(words, Math.max(words.length * 2, size + count));
		System.arraycopy(values, from, words, size, count);
		size += count;
	}

	public void write(long[] values) {
		append(values, 0, values.length);
	}

	public void reset() {
		size = 0;
	}

	public int size() {
		return size;
	}

	public long get(int i) {
		return words[i];
	}
}
