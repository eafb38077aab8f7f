/*
 * Orders Long keys largest first by comparing the two arguments in swapped order.
 */
package app.cep;

import java.util.Comparator;

class DescendingComparator implements Comparator<Long> {
	@Override
	public int compare(Long o1, Long o2) {
		return o2.compareTo(o1);
	}
}
