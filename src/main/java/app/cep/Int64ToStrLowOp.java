package app.cep;

import app.opcode.Opcode;

/**
 * INT64_TO_STR_* returns the decimal representation of a 64-bit signed integer, caching the
 * result in the interpreter's name cache.
 */
class Int64ToStrLowOp extends StringOperation {
	Int64ToStrLowOp() {
		super(Opcode.INT64_TO_STR_00_07);
	}

	@Override
	void execute(Interpreter interp, CostAccumulator cost) {
		formatRange(interp, 0);
	}

	@Override
	String cacheFormat(Interpreter interp, int id, long value) {
		return interp.nameCache[id % 256] = String.valueOf(value);
	}
}
