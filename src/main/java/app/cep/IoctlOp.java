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
		interp.memory.ioctl(values[0], values[1]);
	}
}
