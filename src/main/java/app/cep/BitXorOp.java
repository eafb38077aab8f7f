/*
 * Pushes the bitwise exclusive OR of the two long operands taken from longWindow.
 */
package app.cep;

import app.opcode.Opcode;

@SuppressWarnings("WeakerAccess")
class BitXorOp extends Operation {
	BitXorOp() {
		super(Opcode.BIT_XOR);
	}

	@Override
	void execute(Interpreter interpreter, CostAccumulator costAccumulator) {
		long[] longs = longWindow(interpreter);
		interpreter.pushLong(longs[0] ^ longs[1]);
	}
}
