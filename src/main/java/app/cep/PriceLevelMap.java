package app.cep;

import java.util.Comparator;
import java.util.TreeMap;

/**
 * Price levels keyed by price, ordered by the given comparator.
 */
abstract class PriceLevelMap extends TreeMap< Long, Level> {
	/**
	 * The comparator decides which end lastKey is, and applyUpdates trims there.
	 */
	PriceLevelMap(Comparator<? super Long> comparator) {
		super(comparator);
	}
}
