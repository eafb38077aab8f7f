package app.cep;

/**
 * Costs are kept in nanoseconds; an ALU clock is 5 ns (200 MHz).
 */
enum CostUnit {
	NANOSECOND(1), ALU_CLOCK(5);

	private final double nanos;

	CostUnit(double nanos) {
		this.nanos = nanos;
	}

	double toBase(double amount) {
		return amount * nanos;
	}

	double fromBase(double base) {
		return base / nanos;
	}
}
