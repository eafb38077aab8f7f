package app.cep;

/**
 * fields and groups keep the A, B and C values in that order, so fieldAt and groupAt accept only 0
 * to 2. toString prints the tag in hex.
 */
public class TagDescriptor {
	public final int tag;
	public final int address;
	public final int length;
	public final int fieldD;
	public final int fieldE;
	public final int[] fields;
	public final int[] groups;

	TagDescriptor(int tag, int address, int length, int fieldD, int fieldE, int fieldA, int fieldB, int fieldC, int groupA, int groupB, int groupC) {
		this.tag = tag;
		this.address = address;
		this.length = length;
		this.fieldD = fieldD;
		this.fieldE = fieldE;
		this.fields = new int[] { fieldA, fieldB, fieldC };
		this.groups = new int[] { groupA, groupB, groupC };
	}

	public int groupAt(int i) {
		return groups[i];
	}

	public int fieldAt(int i) {
		return fields[i];
	}

	@Override
	public String toString() {
		return "{tag: " + String.format("%x", tag) + ", addr: " + address + ", len: " + length + "}";
	}
}
