/*
 * Divides the two operands read as doubles; a zero divisor gives infinity or NaN, not an
 * exception.
 */
package app.cep;

import app.opcode.Opcode;

class DivDoubleOp extends Operation {
	DivDoubleOp() {
		super(Opcode.DIV_DBL);
	}

	@Override
	void execute(Interpreter interpreter, CostAccumulator costAccumulator) {
		long[] longs = longWindow(interpreter);
		interpreter.pushDouble(Double.longBitsToDouble(longs[0]) / Double.longBitsToDouble(longs[1]));
	}
}
