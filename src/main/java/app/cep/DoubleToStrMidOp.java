/*
 * Calls the inherited convertToStrings with 8, between the low variant's 0 and the high variant's
 * 16.
 */
package app.cep;

import app.opcode.Opcode;

@SuppressWarnings("WeakerAccess")
class DoubleToStrMidOp extends StringOperation {
	DoubleToStrMidOp() {
		super(Opcode.FLOAT64_TO_STR_08_15);
	}

	@Override
	void execute(Interpreter interpreter, CostAccumulator costAccumulator) {
		convertToStrings(interpreter, 8);
	}
}
