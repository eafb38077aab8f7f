/*
 * Divides the low 32 bits of each operand read as floats; a zero divisor gives infinity or NaN.
 */
package app.cep;

import app.opcode.Opcode;

class DivFloatOp extends Operation {
	DivFloatOp() {
		super(Opcode.DIV_FLT);
	}

	@Override
	void execute(Interpreter interpreter, CostAccumulator costAccumulator) {
		long[] longs = longWindow(interpreter);
		interpreter.pushFloat(Float.intBitsToFloat((int) longs[0]) / Float.intBitsToFloat((int) longs[1]));
	}
}
