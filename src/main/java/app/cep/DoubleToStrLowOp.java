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
	String formatDouble(Interpreter interpreter, int id, long value) {
		// Slot is id modulo 256, so ids 256 apart share one cache entry.
		return interpreter.nameCache[id % 256] = String.valueOf(Double.longBitsToDouble(value));
	}
}
