package app.cep;

/**
 * strides and limits keep the A, B and C values in that order, so groupStride and groupLimit
 * accept only 0 to 2. toString prints the tag in hex.
 */
public class TagDescriptor {
	public final int tag;
	public final int address;
	public final int length;
	public final int groupFlags;
	public final int counterFlags;
	public final int[] strides;
	public final int[] limits;

	TagDescriptor(int tag, int address, int length, int groupFlags, int counterFlags, int strideA, int strideB, int strideC, int limitA, int limitB, int limitC) {
		this.tag = tag;
		this.address = address;
		this.length = length;
		this.groupFlags = groupFlags;
		this.counterFlags = counterFlags;
		this.strides = new int[] { strideA, strideB, strideC };
		this.limits = new int[] { limitA, limitB, limitC };
	}

	public int groupLimit(int i) {
		return limits[i];
	}

	public int groupStride(int i) {
		return strides[i];
	}

	@Override
	public String toString() {
		return "{tag: " + String.format("%x", tag) + ", addr: " + address + ", len: " + length + "}";
	}
}
