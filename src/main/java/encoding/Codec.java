package encoding;

/**
 * Fields of a 64-bit instruction word, lowest bit first:
 * <pre>
 *  0..6   opcode (below 0x80)
 *  7      terminator flag
 *  8..11  condition code (ops.Condition)
 * 12..23  operand A, a 12-bit register id (bit 0x800 = deferred)
 * 24..35  operand B
 * 36..47  operand C, or the block time in a terminator word
 * 48..55  table mode (the probe table a read goes to)
 * </pre>
 */
public class Codec {
	public static int opcode(long word) {
		return (int) (word & 0x7F);
	}

	public static boolean isTerminator(long word) {
		return (word & 0x80) != 0;
	}

	public static int condition(long word) {
		return (int) (word >>> 8) & 0xF;
	}

	public static int operandA(long word) {
		return (int) (word >>> 12) & 0xFFF;
	}

	public static int operandB(long word) {
		return (int) (word >>> 24) & 0xFFF;
	}

	public static int operandC(long word) {
		return (int) (word >>> 36) & 0xFFF;
	}

	public static int blockTime(long word) {
		return (int) (word >>> 36) & 0xFFF;
	}

	public static int modeOf(long word) {
		return (int) (word >>> 48) & 0xFF;
	}
}
