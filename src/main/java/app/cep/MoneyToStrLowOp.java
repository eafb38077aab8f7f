package app.cep;

import app.opcode.Opcode;
import java.math.BigDecimal;

/**
 * MONEY_TO_STR_* returns the plain decimal representation of a 64-bit signed integer scaled by
 * the interpreter's scale, caching the result in the interpreter's name cache.
 */
class MoneyToStrLowOp extends StringOperation {
	MoneyToStrLowOp() {
		super(Opcode.MONEY_TO_STR_00_07);
	}

	@Override
	void execute(Interpreter interp, CostAccumulator cost) {
		formatRange(interp, 0);
	}

	@Override
	String cacheFormat(Interpreter interp, int id, long value) {
		return interp.nameCache[id % 256] = BigDecimal.valueOf(value, interp.moneyScale()).toPlainString();
	}
}
