/*
 * Feeds FIX text through FixParser and records each listener callback as a string, so each test
 * compares the whole sequence of events. Messages get a correct body length and checksum, which
 * tests then alter. Each message starts with reset, and fields are reported as they are read.
 */
package fix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class FixParserTest {
	private final List<String> events = new ArrayList<>();

	private final FixListener recorder = new FixListener() {
		@Override
		public void handleField(int tagId, ByteBuffer value) {
			// Each value buffer starts at position 0 and has the byte order given to the parser's
			// constructor.
			assertEquals(0, value.position());
			assertEquals(ByteOrder.LITTLE_ENDIAN, value.order());
			byte[] bytes = new byte[value.remaining()];
			value.get(bytes);
			events.add(tagId + "=" + new String(bytes, StandardCharsets.US_ASCII));
		}

		@Override
		public void onInvalidChecksum(int expected, int actual) {
			events.add("checksum " + expected + "/" + actual);
		}

		@Override
		public void onInvalidPosition(int tagId, int index, int expectedIndex) {
			events.add("position " + tagId + " " + index + " " + expectedIndex);
		}

		@Override
		public void onInvalidMessage(ByteBuffer buffer) {
			events.add("invalid");
		}

		@Override
		public void onReset(ByteBuffer buffer) {
			events.add("reset");
		}

		@Override
		public void onMessageEnd(ByteBuffer buffer) {
			events.add("end");
		}
	};

	/** Builds a message from body fields written with '|' for SOH. */
	private static String message(String body) {
		body = body.replace('|', '\001');
		// Body length counts the characters after the 9= field up to the 10= field; for "35=D|" it
		// is 5.
		String head = "8=FIX.4.4\0019=" + body.length() + "\001" + body;
		// The checksum is the sum of all characters before 10=, modulo 256, written as three
		// digits.
		return head + "10=" + String.format("%03d", checksum(head)) + "\001";
	}

	private static int checksum(String s) {
		int sum = 0;
		for (char c : s.toCharArray()) {
			sum += c;
		}
		return sum & 0xff;
	}

	private void parse(String... messages) {
		byte[] bytes = String.join("", messages).replace('|', '\001').getBytes(StandardCharsets.US_ASCII);
		new FixParser(ByteOrder.LITTLE_ENDIAN, recorder).parse(ByteBuffer.wrap(bytes));
	}

	@Test
	void goodMessage() {
		// Tags are hexadecimal: "35" is 53 and "55" is 85.
		parse(message("35=AB|55=ABC|"));
		assertEquals(List.of("reset", "53=AB", "85=ABC", "end"), events);
	}

	@Test
	void twoMessagesInOneBuffer() {
		parse(message("35=D|"), message("35=8|55=X|"));
		assertEquals(List.of("reset", "53=D", "end", "reset", "53=8", "85=X", "end"), events);
	}

	@Test
	void badChecksumDropsOnlyThatMessage() {
		String good = message("35=D|");
		int sum = Integer.parseInt(good.substring(good.length() - 4, good.length() - 1));
		String bad = good.substring(0, good.length() - 4) + String.format("%03d", (sum + 1) % 256) + "\001";
		parse(bad, good);
		// 53=D is reported before the checksum fails and no end follows; then the good message
		// parses normally.
		assertEquals(List.of("reset", "53=D", "checksum " + sum + "/" + (sum + 1) % 256, "reset", "53=D", "end"), events);
	}

	@Test
	void tagOutOfPlaceSkipsToNextMessage() {
		parse("8=FIX.4.4|35=D|9=5|10=000|", message("35=D|"));
		// Tag 53 sits at index 1 but belongs at index 2, so the parser skips to the next message.
		assertEquals(List.of("reset", "position 53 1 2", "reset", "53=D", "end"), events);
	}

	@Test
	void unfinishedMessageIsKeptUnlessItFillsTheBuffer() {
		String good = message("35=D|");
		byte[] bytes = (good + good.substring(0, 12)).getBytes(StandardCharsets.US_ASCII);
		ByteBuffer buffer = ByteBuffer.allocate(100).put(bytes).flip();
		// The 12-byte tail fits in the 100-byte buffer, so parse returns only the complete
		// message's length and leaves the tail.
		assertEquals(good.length(), new FixParser(ByteOrder.LITTLE_ENDIAN, recorder).parse(buffer));
		assertEquals(List.of("reset", "53=D", "end", "reset"), events);
		events.clear();
		// Here the partial bytes fill the whole buffer, so the message is reported invalid.
		parse(good.substring(0, 20));
		assertEquals(List.of("reset", "invalid"), events);
	}

	@Test
	void garbageDropsRestOfBuffer() {
		String good = message("35=D|");
		// With a body length one short, the message is invalid and the good message after it is
		// dropped too.
		parse(good.replace("9=5", "9=4"), good);
		assertEquals(List.of("reset", "invalid"), events);
		events.clear();
		parse("8=FIX.4.4|x=1|", good);
		assertEquals(List.of("reset", "invalid"), events);
	}
}
