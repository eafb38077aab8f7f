/*
 * Wraps an IntSet and skips ids already present on add, so get and size see each id once.
 */
package app.cep;

import data.IntSet;

public class IdSet {
	private final IntSet set = new IntSet(10);

	public void add(int id) {
		if (!set.contains(id))
			set.add(id);
	}

	public void clear() {
		set.clear();
	}

	public int get(int i) {
		return set.get(i);
	}

	public int size() {
		return set.size();
	}
}
