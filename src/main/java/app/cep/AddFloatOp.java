/*
 * Reads the low 32 bits of each operand as a float and pushes their sum as a float.
 */
package app.cep;

import app.opcode.Opcode;

@SuppressWarnings("WeakerAccess")
class AddFloatOp extends Operation {
	AddFloatOp() {
		super(Opcode.ADD_FLT);
	}

	@Override
	void execute(Interpreter interpreter, CostAccumulator costAccumulator) {
		long [] op = longWindow(interpreter);
		interpreter.pushFloat(Float.intBitsToFloat((int) op[0]) + Float.intBitsToFloat((int) op[1]));
	}
}
