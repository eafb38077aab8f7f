/*
 * Pushes the value of the register whose id LoadScratchPointerOp last stored in lastLoaded.
 */
package app.cep;

/**
 * Pushes the scratch register.
 */
class ToTosOp extends Operation {
	ToTosOp() {
		super(0);
	}

	@Override
	void execute(Interpreter interp, CostAccumulator cost) {
		interp.pushLong(interp.readReg(interp.lastLoaded));
	}
}
