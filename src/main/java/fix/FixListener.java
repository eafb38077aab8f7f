package fix;

import java.nio.ByteBuffer;

public interface FixListener {
	void handleField(int tagId, ByteBuffer value);

	void onInvalidChecksum(int expected, int actual);

	/**
	 * expectedIndex is -1 for a tag that has no place in the header.
	 */
	void onInvalidPosition(int tagId, int index, int expectedIndex);

	void onInvalidMessage(ByteBuffer buffer);

	void onReset(ByteBuffer buffer);

	void onMessageEnd(ByteBuffer buffer);
}
