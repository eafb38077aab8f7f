/*
 * Handles MONEY_TO_STR_08_15 by passing a base of 8 to formatRange.
 */
package app.cep;

import app.opcode.Opcode;

class MoneyToStrMidOp extends StringOperation {
	MoneyToStrMidOp() {
		super(Opcode.MONEY_TO_STR_08_15);
	}

	@Override
	void execute(Interpreter interp, CostAccumulator cost) {
		formatRange(interp, 8);
	}
}
