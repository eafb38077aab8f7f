/*
 * Divides the two long operands in double arithmetic and pushes the quotient's raw bits, so 7 and
 * 2 push the bits of 3.5; a zero divisor yields infinity or NaN.
 */
package app.cep;

import app.opcode.Opcode;

@SuppressWarnings("WeakerAccess")
class DivMoneyOp extends Operation {
	DivMoneyOp() {
		super(Opcode.DIV_MONEY);
	}

	@Override
	void execute(Interpreter interpreter, CostAccumulator costAccumulator) {
		long[] longs = longWindow(interpreter);
		interpreter.pushLong(Double.doubleToLongBits(((double)longs[0]) / longs[1]));
	}
}
