/*
 * Takes longs(interpreter, 1) and pushes its element 1 unchanged.
 */
package app.cep;

class FetchOp extends Operation {
	FetchOp() {
		super(0);
	}

	@Override
	void execute(Interpreter interpreter, CostAccumulator costAccumulator) {
		long[] longs = longs(interpreter, 1);
		interpreter.pushLong(longs[1]);
	}
}
