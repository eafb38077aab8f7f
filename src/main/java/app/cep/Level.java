package app.cep;

/**
 * Quantity held at a single price level.
 */
class Level {
	/**
	 * Signed; subtracting can drive it below zero.
	 */
	long quantity;

	@Override
	public String toString() {
		return String.valueOf(quantity);
	}
}
