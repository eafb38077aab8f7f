package app.cep;

/**
 * Drops a table read that is still pending.
 */
class EngineControlOp extends Operation {
	EngineControlOp() {
		super(0);
	}

	@Override
	void execute(Interpreter interp, CostAccumulator cost) {
		interp.pendingRead = null;
	}
}
