/*
 * Calls the inherited convertToStrings with 16, where the mid variant passes 8 and the low variant
 * 0.
 */
package app.cep;

import app.opcode.Opcode;

@SuppressWarnings("WeakerAccess")
class DoubleToStrHighOp extends StringOperation {
	DoubleToStrHighOp() {
		super(Opcode.FLOAT64_TO_STR_16_31);
	}

	@Override
	void execute(Interpreter interpreter, CostAccumulator costAccumulator) {
		convertToStrings(interpreter, 16);
	}
}
