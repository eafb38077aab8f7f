/*
 * Integer division truncating toward zero, so -7 / 2 is -3; a zero divisor throws
 * ArithmeticException.
 */
package app.cep;

import app.opcode.Opcode;

class DivInt64Op extends Operation {
	DivInt64Op() {
		super(Opcode.DIV_INT64);
	}

	@Override
	void execute(Interpreter interpreter, CostAccumulator costAccumulator) {
		long[] longs = longWindow(interpreter);
		interpreter.pushLong(longs[0] / longs[1]);
	}
}
