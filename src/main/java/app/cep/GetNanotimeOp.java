package app.cep;

import app.opcode.Opcode;

/**
 * GET_NANOTIME pushes the current nano time onto the output register.
 */
class GetNanotimeOp extends Operation {
	GetNanotimeOp() {
		super(Opcode.GET_NANOTIME);
	}

	@Override
	void execute(Interpreter interp, CostAccumulator cost) {
		interp.pushLong(interp.memory.currentTime());
	}
}
