/*
 * Handles INT64_TO_STR_16_31 by passing a base of 16 to the inherited formatRange.
 */
package app.cep;

import app.opcode.Opcode;

class Int64ToStrHighOp extends StringOperation {
	Int64ToStrHighOp() {
		super(Opcode.INT64_TO_STR_16_31);
	}

	@Override
	void execute(Interpreter interp, CostAccumulator cost) {
		formatRange(interp, 16);
	}
}
