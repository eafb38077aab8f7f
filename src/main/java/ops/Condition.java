package ops;

/**
 * Condition of an instruction word; its code is the ordinal. NONE never stalls.
 */
public enum Condition {
	NONE, ANY, EQ_INT64, NEQ_INT64, LT_INT64, LTE_INT64, EQ_DBL, NEQ_DBL, LT_DBL, LTE_DBL, MEM_READ_NOT_COMPLETE;

	public int code() {
		return ordinal();
	}

	public static Condition fromCode(int code) {
		return values()[code];
	}
}
