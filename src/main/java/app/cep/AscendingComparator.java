/*
 * Orders Long keys by their natural value, smallest first.
 */
package app.cep;

import java.util.Comparator;

class AscendingComparator implements Comparator<Long> {
	@Override
	public int compare(Long o1, Long o2) {
		return o1.compareTo(o2);
	}
}
