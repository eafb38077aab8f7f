package app.cep;

import app.opcode.Opcode;

/**
 * INT64_TO_FLOAT64 converts a 64-bit integer to a 64-bit double floating point number, returned
 * as its bit pattern in a long.
 */
class Float64BitsOp extends Operation {
	Float64BitsOp() {
		super(Opcode.INT64_TO_FLOAT64);
	}

	@Override
	void execute(Interpreter interp, CostAccumulator cost) {
		interp.pushLong(Double.doubleToLongBits(longWindow(interp)[0]));
	}
}
