/*
 * Reads the operand bits as a double and truncates toward zero; NaN becomes 0 and out-of-range
 * values clamp to the long limits.
 */
package app.cep;

import app.opcode.Opcode;

class DoubleToInt64Op extends Operation {
	DoubleToInt64Op() {
		super(Opcode.FLOAT64_TO_INT64);
	}

	@Override
	void execute(Interpreter interpreter, CostAccumulator costAccumulator) {
		interpreter.pushLong((long) Double.longBitsToDouble(longWindow(interpreter)[0]));
	}
}
