package app.cep;

import app.opcode.Opcode;
import java.math.BigInteger;

/**
 * MUL_MONEY multiplies two fixed point numbers, rounding the result.
 * <p>
 * Operands:
 * <ul>
 * <li>2x INT64 (fixed point)
 * </ul>
 * <p>
 * Results:
 * <ul>
 * <li>product (INT64, fixed point)
 * </ul>
 */
class MulMoneyOp extends Operation {
	MulMoneyOp() {
		super(Opcode.MUL_MONEY);
	}

	@Override
	void execute(Interpreter interp, CostAccumulator cost) {
		long[] values = longWindow(interp);
		BigInteger a = BigInteger.valueOf(values[0]);
		BigInteger b = BigInteger.valueOf(values[1]);
		BigInteger fixed = BigInteger.valueOf(1).shiftLeft(82);
		BigInteger recip = fixed.divide(BigInteger.valueOf(interp.moneyFactor()));
		BigInteger product = a.multiply(b).multiply(recip);
		BigInteger r = product.shiftRight(82);
		// round half up on the highest discarded bit
		if (product.testBit(81))
			r = r.add(BigInteger.ONE);
		interp.pushLong(r.longValue());
	}
}
