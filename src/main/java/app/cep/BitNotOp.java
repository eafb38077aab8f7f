/*
 * Pushes the bitwise complement of the first long operand, so 0 becomes -1.
 */
package app.cep;

import app.opcode.Opcode;

@SuppressWarnings("WeakerAccess")
class BitNotOp extends Operation {
	BitNotOp() {
		super(Opcode.BIT_NOT);
	}

	@Override
	void execute(Interpreter interpreter, CostAccumulator costAccumulator) {
		interpreter.pushLong(~longWindow(interpreter)[0]);
	}
}
