/*
 * Pushes 1 when the interpreter reports isStalled() and 0 otherwise; passes 0 to the base
 * constructor.
 */
package app.cep;

class BoolToInt64Op extends Operation {
	BoolToInt64Op() {
		super(0);
	}

	@Override
	void execute(Interpreter interpreter, CostAccumulator costAccumulator) {
		if (interpreter.isStalled())
			interpreter.pushLong(1);
		else
			interpreter.pushLong(0);
	}
}
