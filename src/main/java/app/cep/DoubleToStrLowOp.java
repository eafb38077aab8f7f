package app.cep;

import app.opcode.Opcode;

class DoubleToStrLowOp extends StringOperation {
	DoubleToStrLowOp() {
		super(Opcode.FLOAT64_TO_STR_00_07);
	}

	@Override
	void execute(Interpreter interpreter, CostAccumulator costAccumulator) {
		convertToStrings(interpreter, 0);
	}

	@Override
	String formatDouble(Interpreter interpreter, int ix16, long aLong) {
		// Slot is ix16 modulo 256, so indices 256 apart share one cache entry.
		return interpreter.nameCache[ix16 % 256] = String.valueOf(Double.longBitsToDouble(aLong));
	}
}
