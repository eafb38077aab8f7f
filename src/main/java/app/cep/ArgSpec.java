package app.cep;

/**
 * A chain's input key: the row and column of a value that IOCTL sets.
 */
public record ArgSpec(int row, int column) {
	/**
	 * Within the 8 rows and 64 columns an IOCTL address can name.
	 */
	public boolean isValid() {
		return row < 8 && column < 64;
	}
}
