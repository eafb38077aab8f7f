/*
 * Adds element 0 of longs(interpreter, 0) to element 1 of ints(interpreter, 0) and pushes the long
 * sum through pushValue with -1.
 */
package app.cep;

import app.opcode.Opcode;

@SuppressWarnings("WeakerAccess")
class AddAddrOp extends Operation {
	AddAddrOp() {
		super(Opcode.ADD_ADDR);
	}

	@Override
	void execute(Interpreter interpreter, CostAccumulator costAccumulator) {
		int[] ints = ints(interpreter, 0);
		long[] longs = longs(interpreter, 0);
		interpreter.pushValue(-1, ints[1] + longs[0]);
	}
}
