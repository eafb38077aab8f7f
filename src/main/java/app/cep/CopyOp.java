/*
 * Pushes the first long operand from longWindow again without changing its value.
 */
package app.cep;

import app.opcode.Opcode;

class CopyOp extends Operation {
	CopyOp() {
		super(Opcode.COPY);
	}

	@Override
	void execute(Interpreter interpreter, CostAccumulator costAccumulator) {
		final long[] longs = longWindow(interpreter);
		interpreter.pushLong(longs[0]);
	}
}
