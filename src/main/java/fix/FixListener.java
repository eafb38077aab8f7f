package fix;

import java.nio.ByteBuffer;

public interface FixListener {
	void handleField(int tagId, ByteBuffer value);

	void onInvalidChecksum(int expected, int actual);

	void onInvalidPosition(int tagId, int value, int previousIndex);

	void onInvalidMessage(ByteBuffer buffer);

	void onReset(ByteBuffer buffer);

	void onMessageEnd(ByteBuffer buffer);
}
