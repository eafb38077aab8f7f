/*
 * Price-level map whose iteration and firstKey start at the highest price.
 */
package app.cep;

class DescendingPriceLevels extends PriceLevelMap {
	DescendingPriceLevels() {
		super(new DescendingComparator());
	}
}
