/*
 * Reads both operands' bits as doubles and pushes their sum through pushDouble, following IEEE
 * rules for NaN and infinities.
 */
package app.cep;

import app.opcode.Opcode;

class AddDoubleOp extends Operation {
	AddDoubleOp() {
		super(Opcode.ADD_DBL);
	}

	@Override
	void execute(Interpreter interpreter, CostAccumulator costAccumulator) {
		long [] op = longWindow(interpreter);
		interpreter.pushDouble(Double.longBitsToDouble(op[0]) + Double.longBitsToDouble(op[1]));
	}
}
