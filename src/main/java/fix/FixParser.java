package fix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Parses FIX tag=value messages. Tags are read as hexadecimal ("35" gives 0x35), values are handed
 * over as slices. The buffer's own position and limit are never changed.
 */
public class FixParser {
	private static final byte SOH = 1;
	private static final int BEGIN_STRING = 0x8;
	private static final int BODY_LENGTH = 0x9;
	public static final int MSG_TYPE = 0x35;
	private static final int CHECKSUM = 0x10;
	private static final int MORE = -2;

	private final ByteOrder order;
	private final FixListener listener;

	public FixParser(ByteOrder order, FixListener listener) {
		this.order = order;
		this.listener = listener;
	}

	/** Returns where a message that the data ends in starts, to be parsed again whole; else the limit. */
	public int parse(ByteBuffer buffer) {
		int pos = buffer.position();
		int limit = buffer.limit();
		while (pos >= 0 && pos < limit) {
			int next = parseMessage(buffer, pos, limit);
			if (next == MORE)
				return pos;
			pos = next;
		}
		return limit;
	}

	/** Returns where the next message starts, MORE when the data ends in it, or -1 when the rest of the buffer is dropped. */
	private int parseMessage(ByteBuffer buffer, int start, int limit) {
		listener.onReset(buffer);
		int pos = start;
		int bodyEnd = -1;
		for (int index = 0; ; index++) {
			int fieldStart = pos;
			int tag = 0;
			while (pos < limit && buffer.get(pos) != '=') {
				int digit = Character.digit(buffer.get(pos), 16);
				if (digit < 0 || pos - fieldStart >= 7) {
					return invalid(buffer);
				}
				tag = (tag << 4) | digit;
				pos++;
			}
			if (pos == limit && bodyEnd < 0) {
				return more(buffer, start);
			}
			if (pos == fieldStart || pos == limit) {
				return invalid(buffer);
			}
			int valueStart = ++pos;
			while (pos < limit && buffer.get(pos) != SOH) {
				pos++;
			}
			if (pos == limit) {
				return bodyEnd < 0 ? more(buffer, start) : invalid(buffer);
			}
			int valueEnd = pos++;

			int belongs = positionOf(tag);
			if (index < 3 ? belongs != index : belongs >= 0) {
				listener.onInvalidPosition(tag, index, belongs);
				return skipMessage(buffer, bodyEnd >= 0 ? bodyEnd : fieldStart, limit);
			}

			if (tag == BODY_LENGTH) {
				int length = decimal(buffer, valueStart, valueEnd);
				bodyEnd = pos + length;
				if (length >= 0 && bodyEnd + 7 > limit) {
					return more(buffer, start); // the body and "10=nnn" have not all come
				}
				// The body must end with SOH right before "10=".
				if (length < 0 || buffer.get(bodyEnd - 1) != SOH
						|| buffer.get(bodyEnd) != '1' || buffer.get(bodyEnd + 1) != '0' || buffer.get(bodyEnd + 2) != '=') {
					return invalid(buffer);
				}
			} else if (tag == CHECKSUM) {
				int actual = valueEnd - valueStart == 3 ? decimal(buffer, valueStart, valueEnd) : -1;
				if (fieldStart != bodyEnd || actual < 0) {
					return invalid(buffer);
				}
				int sum = 0;
				for (int i = start; i < bodyEnd; i++) {
					sum += buffer.get(i) & 0xff;
				}
				sum &= 0xff;
				if (sum != actual) {
					listener.onInvalidChecksum(sum, actual);
				} else {
					listener.onMessageEnd(buffer);
				}
				return pos;
			} else if (tag != BEGIN_STRING) {
				listener.handleField(tag, buffer.slice(valueStart, valueEnd - valueStart).order(order));
			}
		}
	}

	/** A message that fills the whole buffer can't grow by another read, so it is invalid. */
	private int more(ByteBuffer buffer, int start) {
		return start == 0 && buffer.limit() == buffer.capacity() ? invalid(buffer) : MORE;
	}

	private int invalid(ByteBuffer buffer) {
		listener.onInvalidMessage(buffer);
		return -1;
	}

	/** Header position of a tag, or -1 for any other tag. */
	private static int positionOf(int tag) {
		switch (tag) {
			case BEGIN_STRING:
				return 0;
			case BODY_LENGTH:
				return 1;
			case MSG_TYPE:
				return 2;
			default:
				return -1;
		}
	}

	/** Skips whole fields from a field start until past the "10=" field; -1 at the buffer's end. */
	private static int skipMessage(ByteBuffer buffer, int pos, int limit) {
		while (pos < limit) {
			boolean trailer = pos + 3 <= limit && buffer.get(pos) == '1' && buffer.get(pos + 1) == '0'
					&& buffer.get(pos + 2) == '=';
			while (pos < limit && buffer.get(pos) != SOH) {
				pos++;
			}
			if (pos == limit) {
				return -1;
			}
			pos++;
			if (trailer) {
				return pos;
			}
		}
		return -1;
	}

	/** Parses unsigned decimal digits, -1 if empty or not a number. */
	private static int decimal(ByteBuffer buffer, int from, int to) {
		if (from == to || to - from > 9) {
			return -1;
		}
		int value = 0;
		for (int i = from; i < to; i++) {
			int digit = buffer.get(i) - '0';
			if (digit < 0 || digit > 9) {
				return -1;
			}
			value = value * 10 + digit;
		}
		return value;
	}
}
