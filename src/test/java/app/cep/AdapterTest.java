package app.cep;

import static app.cep.Rig.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import org.junit.jupiter.api.Test;

class AdapterTest {
	static final long[] OPEN = at(4, 0, w(39, ANY, 0, 0, 0), 2, w(71, 0, 0, 0x200, 0x200), 3, end(65, 0));
	static final long[] SET = at(2, 0, w(71, 0, 0, 1, 0), 1, end(65, 0));
	static final long[] COPY3 = at(6, 0, read(3, 0), 3, w(17, 0, 0, 0, 0), 5, end(65, 0x102));

	/** Outputs 8 bytes: in[in] + register add (r200 holds 1, r3FF stays 0). */
	static long[] answer(int in, int add) {
		return at(15, 0, w(39, ANY, 0, 0, 0), 2, w(0, 0, 0x200, 0x200, 0x200), 3, read(in, add), 6, w(18, 0, 0, 0, 0), 7, w(18, 0, 0, 0, 0),
				8, w(0, 0, 0x201, 0x201, 0x201), 9, w(0, 0, 0, 0, 0x102), 12, w(35, 0, 0, 0, 0), 14, end(64, 0x101));
	}

	/** Slot 0: adapter type on port, row 11 byte; stream 1 opens it, stream 2 answers (entry 32) over it. */
	static Rig rig(int port, int type, int row11, long[] answer) throws Exception {
		return new Rig().record(2, 6, 0, (byte) (port >> 8)).record(2, 7, 0, (byte) port).record(2, 10, 0, (byte) type)
				.record(2, 11, 0, (byte) row11).program(0, OPEN).program(32, answer).stream(1, 0, 0, 0, 0, 0, 0, 0, 0)
				.stream(2, 1, 1, 0, 0, 0, 0, 0, 32);
	}

	/** Binary tag 200, 8-byte messages to stream 2; events to stream 3 (state[2] = in[3]); 4 outputs to socket 5; 5 sets socket state. */
	static Rig bin(int port) throws Exception {
		return rig(port, 2, 200, answer(2, 0x200)).record(2, 9, 0, (byte) 3).record(4, 7, 200, (byte) 7).record(4, 9, 200, (byte) 2)
				.program(16, COPY3).program(64, SET).stream(3, 0, 1, 0, 0, 0, 0, 0, 16).stream(4, 1, 1, 5, 0, 0, 0, 0, 32)
				.stream(5, 0, 0, 0, 0, 0, 0, 0, 64).load();
	}

	static Socket connect(int port) throws Exception {
		for (int i = 0;; i++) {
			try {
				Socket s = new Socket("127.0.0.1", port);
				s.setSoTimeout(5000);
				return s;
			} catch (ConnectException ex) {
				if (i == 50)
					throw ex;
				Thread.sleep(100);
			}
		}
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
			Thread.sleep(10);
		assertTrue(done.getAsBoolean());
	}

	static ByteBuffer answer(Socket s) throws Exception {
		return ByteBuffer.wrap(s.getInputStream().readNBytes(8)).order(ByteOrder.LITTLE_ENDIAN);
	}

	static String fix(String symbol, int skew) {
		String body = "35=D\u0001146=1\u000155=" + symbol + "\u0001";
		String msg = "8=FIX.4.2\u00019=" + body.length() + "\u0001" + body;
		return msg + String.format("10=%03d\u0001", (msg.chars().sum() + skew) & 255);
	}

	@Test
	void binaryAnswersAndReportsOpen() throws Exception {
		int port = freePort();
		try (Rig r = bin(port); Socket s = connect(port)) {
			s.getOutputStream().write(bytes(8, 41));
			assertEquals(42, answer(s).getLong());
			await(() -> r.appliance.processors[3].state[2] == 8);
		}
	}

	@Test
	void closedAdapterLogsOutputAndStateTwoCloses() throws Exception {
		int port = freePort();
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		try (Rig r = bin(port); Socket s = connect(port)) {
			System.setErr(new PrintStream(log, true));
			r.run(4, 0, 0, 41);
			await(() -> log.toString().contains("Sending data to closed adapter #5"));
			await(() -> r.appliance.processors[3].state[2] == 8);
			r.run(5, 0, 2);
			await(() -> r.appliance.sessions[0] == null);
			assertEquals(-1, s.getInputStream().read());
			assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", port).close());
		} finally {
			System.setErr(err);
		}
	}

	@Test
	void streamThatClosesItsOwnSocketAnswersAnother() throws Exception {
		int port = freePort();
		// Stream 2 runs on the adapter's worker, closes socket 0 (state in[3]) and answers in[2] over socket 1.
		long[] program = answer(2, 0x3FF);
		program[1] = w(71, 0, 0x3FF, 3, 0);
		try (Rig r = rig(port, 2, 0, program).stream(2, 1, 1, 1, 0, 0, 0, 0, 32).record(4, 7, 0, (byte) 15).record(4, 9, 0, (byte) 2).load();
				Socket s = connect(port)) {
			s.getOutputStream().write(bytes(8, 41, 2));
			assertEquals(41, r.receive(8).getLong());
			assertNull(r.appliance.sessions[0]);
		}
	}

	@Test
	void fixAnswersAndSkipsBadChecksum() throws Exception {
		int port = freePort();
		// Channel 3, message D is tag 1, field 55 goes to in[2], the next 55 of group B (started by 146) to in[3];
		// tables at (1 << 4) | 3 run stream 2.
		try (Rig r = rig(port, 1, 3, answer(2, 0x3FF)).record(6, 3, 'D', (byte) 1).record(10, 1, 0, bytes(4, 0x55, 2, 8, 0x20, 2, 0, 1, 0, 0, 8, 0))
				.record(10, 1, 0, bytes(4, 0x146, 9, 8, 2, 0, 0, 0, 0, 0, 0, 0)).record(5, 2, 0x13, (byte) 2).record(5, 4, 0x13, (byte) 64).load(); Socket s = connect(port)) {
			// The first write ends inside the message: the rest completes it.
			byte[] abc = fix("ABC", 0).getBytes(StandardCharsets.US_ASCII);
			s.getOutputStream().write(abc, 0, 20);
			Thread.sleep(100);
			s.getOutputStream().write(abc, 20, abc.length - 20);
			assertEquals("ABC\0\0\0\0\0", new String(answer(s).array(), StandardCharsets.US_ASCII));
			s.getOutputStream().write((fix("BAD", 1) + fix("XYZ", 0)).getBytes(StandardCharsets.US_ASCII));
			assertEquals("XYZ\0\0\0\0\0", new String(answer(s).array(), StandardCharsets.US_ASCII));
			s.getOutputStream().write(fix("ABC\u000155=XYZ", 0).getBytes(StandardCharsets.US_ASCII));
			assertEquals("ABC\0\0\0\0\0", new String(answer(s).array(), StandardCharsets.US_ASCII));
		}
	}

	static byte[] sbe(int template, int blockLength, int value) {
		return ByteBuffer.allocate(8 + blockLength).order(ByteOrder.LITTLE_ENDIAN).putShort((short) blockLength).putShort((short) template).putInt(value).array();
	}

	@Test
	void fixSbeAnswersWholeMessages() throws Exception {
		int port = freePort();
		long item = 4 << 5 | 1 << 10; // offset 0, 4 bytes, present
		// Template 0x123 on channel 2 in pool 1: 8 bytes, stream 2, one block of 8 bytes with field base 1 (in[4..7]).
		try (Rig r = rig(port, 4, 2, answer(4, 0x200)).record(9, 0, 0x8000, bytes(4, 1 << 26 | 1 << 20 | 0x123 << 4 | 2))
				.record(9, 0, 0xA008, bytes(8, 8L << 32 | 2)).record(9, 0, 512, bytes(8, 1 | 1 << 1 | item << 5 | 8L << 49)).load();
				Socket s = connect(port)) {
			// A message split over two writes; then an unknown template and a message in one write.
			s.getOutputStream().write(sbe(0x123, 4, 41), 0, 5);
			Thread.sleep(100);
			s.getOutputStream().write(sbe(0x123, 4, 41), 5, 7);
			assertEquals(42, answer(s).getLong());
			ByteArrayOutputStream two = new ByteArrayOutputStream();
			two.writeBytes(sbe(0x999, 20, 60));
			two.writeBytes(sbe(0x123, 4, 50));
			s.getOutputStream().write(two.toByteArray());
			assertEquals(51, answer(s).getLong());
		}
	}
}
