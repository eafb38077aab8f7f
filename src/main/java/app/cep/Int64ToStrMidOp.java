/*
 * Handles INT64_TO_STR_08_15 by passing a base of 8 to formatRange.
 */
package app.cep;

import app.opcode.Opcode;

class Int64ToStrMidOp extends StringOperation {
	Int64ToStrMidOp() {
		super(Opcode.INT64_TO_STR_08_15);
	}

	@Override
	void execute(Interpreter interp, CostAccumulator cost) {
		formatRange(interp, 8);
	}
}
