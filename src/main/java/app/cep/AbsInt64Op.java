/*
 * Pushes the absolute value of the first long operand; Long.MIN_VALUE stays negative under
 * Math.abs.
 */
package app.cep;

import app.opcode.Opcode;

@SuppressWarnings("WeakerAccess")
class AbsInt64Op extends Operation {
	AbsInt64Op() {
		super(Opcode.ABS_INT64);
	}

	@Override
	void execute(Interpreter interpreter, CostAccumulator costAccumulator) {
		interpreter.pushLong(Math.abs(longWindow(interpreter)[0]));
	}
}
