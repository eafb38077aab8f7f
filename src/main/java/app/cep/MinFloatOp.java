/*
 * Pushes the smaller of two floats held in the low 32 bits of two window words.
 */
package app.cep;

/**
 * Pushes the smaller of two floats.
 */
class MinFloatOp extends Operation {
	MinFloatOp() {
		super(2, 1);
	}

	@Override
	void execute(Interpreter interp, CostAccumulator cost) {
		long[] values = longWindow(interp);
		// Math.min gives NaN if either value is NaN, and ranks -0.0 below 0.0.
		interp.pushFloat(Math.min(Float.intBitsToFloat((int) values[0]), Float.intBitsToFloat((int) values[1])));
	}
}
