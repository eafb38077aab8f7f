package app.cep;

import app.opcode.Opcode;

/**
 * A value as text, 8 characters a word. The _00_07 op formats the value and caches the text under
 * the source operand's id; the later ranges read that cache.
 */
abstract class StringOperation extends Operation {
	StringOperation(Opcode opcode) {
		super(opcode);
	}

	void formatRange(Interpreter interp, int start) {
		interp.pushLong(pack(cacheFormat(interp, firstInt(interp, width()), firstLong(interp, width())), start));
	}

	void convertToStrings(Interpreter interp, int start) {
		interp.pushLong(pack(formatDouble(interp, firstInt(interp, width()), firstLong(interp, width())), start));
	}

	String cacheFormat(Interpreter interp, int id, long value) {
		return interp.nameCache[id % 256];
	}

	String formatDouble(Interpreter interp, int id, long value) {
		return interp.nameCache[id % 256];
	}

	/**
	 * The characters from start, the first in the low byte, as longToString reads them back.
	 */
	private static long pack(String text, int start) {
		long word = 0;
		for (int i = start + 7; i >= start; i--)
			word = word << 8 | (i < text.length() ? text.charAt(i) & 0xFF : 0);
		return word;
	}
}
