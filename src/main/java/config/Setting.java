package config;

/**
 * An int setting read once from a system property, with a default.
 */
public class Setting {
	/**
	 * Decimal places of a money value.
	 */
	public static final Setting CAPACITY = new Setting("cep.capacity", 6);

	private final int value;

	private Setting(String property, int fallback) {
		value = Integer.getInteger(property, fallback);
	}

	public int intValue() {
		return value;
	}
}
