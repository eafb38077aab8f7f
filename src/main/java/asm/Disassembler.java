package asm;

import encoding.Codec;

public class Disassembler {
	/**
	 * One line per word: offset, raw word, then its fields; terminators show their block time.
	 */
	public static String format(int offset, long word) {
		String head = String.format("%04x: %016x  op %3d cond %2d a %03x b %03x ", offset, word, Codec.opcode(word), Codec.condition(word), Codec.operandA(word), Codec.operandB(word));
		if (Codec.isTerminator(word))
			return head + "end " + Codec.blockTime(word);
		return head + String.format("c %03x", Codec.operandC(word));
	}
}
