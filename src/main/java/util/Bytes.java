/*
 * Masks each byte with 0xFF so its sign bit doesn't spread; 0x12, 0x34 gives 0x1234.
 */
package util;

/**
 * Joins bytes most significant first.
 */
public class Bytes {
	public static int toInt(byte b3, byte b2, byte b1, byte b0) {
		return (b3 & 0xFF) << 24 | (b2 & 0xFF) << 16 | (b1 & 0xFF) << 8 | (b0 & 0xFF);
	}

	public static short toShort(byte b1, byte b0) {
		return (short) ((b1 & 0xFF) << 8 | (b0 & 0xFF));
	}
}
