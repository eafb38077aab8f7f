/*
 * Price-level map whose iteration and firstKey start at the lowest price.
 */
package app.cep;

class AscendingPriceLevels extends PriceLevelMap {
	AscendingPriceLevels() {
		super(new AscendingComparator());
	}
}
