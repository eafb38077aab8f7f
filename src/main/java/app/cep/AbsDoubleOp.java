/*
 * Reads the first operand's bits as a double and pushes its absolute value as a double.
 */
package app.cep;

import app.opcode.Opcode;

class AbsDoubleOp extends Operation {
	AbsDoubleOp() {
		super(Opcode.ABS_DBL);
	}

	@Override
	void execute(Interpreter interpreter, CostAccumulator costAccumulator) {
		interpreter.pushDouble(Math.abs(Double.longBitsToDouble(longWindow(interpreter)[0])));
	}
}
