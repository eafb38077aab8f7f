package app.cep;

import app.opcode.Opcode;

/**
 * IOCTL passes the two values of the window to the interpreter's memory.
 */
class IoctlOp extends Operation {
	IoctlOp() {
		super(Opcode.IOCTL);
	}

	@Override
	void execute(Interpreter interp, CostAccumulator cost) {
		long[] values = longs(interp, 0);
		long first = values[0];
		long second = values[1];
		interp.memory.dispatch(first, second);
	}
}
