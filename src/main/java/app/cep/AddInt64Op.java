/*
 * Pushes the sum of the two long operands; overflow wraps around silently instead of throwing.
 */
package app.cep;

import app.opcode.Opcode;

@SuppressWarnings("WeakerAccess")
class AddInt64Op extends Operation {
	AddInt64Op() {
		super(Opcode.ADD_INT64);
	}

	@Override
	void execute(Interpreter interpreter, CostAccumulator costAccumulator) {
		long[] op = longWindow(interpreter);
		interpreter.pushLong(op[0] + op[1]);
	}
}
