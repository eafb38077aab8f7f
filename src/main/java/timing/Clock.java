package timing;

public class Clock {
	/**
	 * Ticks in 10^digits, e.g. 3 gives 1000.
	 */
	public static int toTicks(int digits) {
		int ticks = 1;
		for (int i = 0; i < digits; i++)
			ticks *= 10;
		return ticks;
	}
}
