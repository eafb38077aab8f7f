/*
 * Builds one schema in which each operation under test gets its own stream, then runs frames
 * through those streams and checks the words left in the returned state, result usually at index
 * 2. Double and float helpers pass bit patterns in and convert the result back. Two further tests
 * call Interpreter.execute directly on short programs and capture the dump a failing run writes to
 * stderr.
 */
package app.cep;

import static app.cep.Rig.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Programs of a loaded schema, one stream each, run as the appliance runs them.
 */
class InterpreterTest {
	/**
	 * Two-operand opcodes; bin passes the operands as input words 2 and 3.
	 */
	static final int[] BINARY = { 18, 19, 20, 21, 22, 24, 25, 26, 27, 55, 56, 57, 58, 54, 88, 32, 89, 35, 36, 37, 96, 97 };
	static final int[] UNARY = { 82, 93, 34, 31, 29, 30 };
	/**
	 * Opcode to the stream id built for it.
	 */
	static final Map<Integer, Integer> streams = new HashMap<>();
	static Rig rig;
	/**
	 * Starts at 2 because stream 1 holds the program that only ends.
	 */
	static int next = 2;
	static int skipInt, skipDbl, select, store, lookup, counter, pack, nanotime, fault;

	/**
	 * Programs sit at id * 32, e.g. stream 2 at 64 and stream 3 at 96, so programs up to 32 words
	 * long don't overlap.
	 */
	static int add(long[] words) {
		int id = next++;
		rig.stream(id, 0, 2, 0, 0, 0, 0, 0, id * 32).program(id * 32, words);
		return id;
	}

	@BeforeAll
	static void load() throws Exception {
		rig = new Rig();
		rig.stream(1, 0, 1, 0, 0, 0, 0, 0, 0).program(0, end(65, 0));
		for (int op : BINARY)
			streams.put(op, add(at(7, 0, read(2, 3), 4, w(op, 0, 0, 0, 0), 6, end(64, OUT + 2))));
		for (int op : UNARY)
			streams.put(op, add(at(6, 0, read(2, 0), 3, w(op, 0, 0, 0, 0), 5, end(64, OUT + 2))));
		// The low range formats and caches, the middle and high ranges read the cache.
		for (int op : new int[] { 98, 46, 61 })
			streams.put(op, add(at(8, 0, read(2, 0), 1, read(2, 0), 2, read(2, 0), 3, w(op, 0, 0, 0, 0), 4, w(op + 1, 0, 0, 0, 0), 5, w(op == 98 ? 100 : op + 2, 0, 0, 0, OUT + 2), 6, end(0, OUT + 3), 7, end(64, OUT + 4))));
		// A compare stalls, and the terminator after it then skips the block that pushes 1.
		skipInt = add(at(7, 0, read(2, 3), 2, w(0, LT_INT64, 0, 0, 0), 3, w(0x80, 0, 0, 0, 3), 4, w(39, ANY, 0, 0, 0), 6, end(64, OUT + 2)));
		skipDbl = add(at(9, 0, read(2, 3), 4, w(0, LT_DBL, 0, 0, 0), 5, w(0x80, 0, 0, 0, 3), 6, w(39, ANY, 0, 0, 0), 8, end(64, OUT + 2)));
		select = add(at(6, 0, read(2, 3), 1, read(4, 5), 2, w(44, LT_INT64, 0, 0, 0), 3, w(104, 0, 0, 0, 0), 4, end(0, OUT + 2), 5, end(64, OUT + 3)));
		// Probe table 0: find the key's entry, store registers 4 to 7 into it, flush the counter.
		store = add(at(6, 0, w(10, 0, 0, 2, 0x210), 1, w(0, MEM_READ, 0, 0, 0), 2, w(12, 0, 4, 0, 0), 3, w(102, 0, 0, 0, 0), 5, end(64, OUT + 2)));
		lookup = add(at(5, 0, w(10, 0, 0, 2, OUT + 2), 1, w(0, MEM_READ, 0, 0, 0), 2, w(102, 0, 0, 0, 0), 4, end(64, OUT + 6)));
		counter = add(at(4, 0, w(13, 0, 2, 0, 0), 1, w(102, 0, 0, 0, 0), 3, end(64, OUT + 2)));
		// Operand B's id gives the byte count of each value packed.
		pack = add(at(8, 0, w(72, 0, 0, 0, 0), 1, read(2, 2), 2, read(3, 1), 5, w(109, 0, 0, 0, 0), 7, end(64, OUT + 2)));
		nanotime = add(at(4, 0, w(70, 0, 2, 0, 0), 1, w(43, 0, 0, 0, 0), 3, end(64, OUT + 2)));
		fault = add(at(3, 0, w(0, 15, 0, 0, 0), 1, end(64, 0)));
		rig.record(7, 16, 0, (byte) 2).record(7, 12, 0, (byte) 7).record(7, 4, 0, (byte) 7).record(7, 0, 0, (byte) 1);
		rig.load();
	}

	@AfterAll
	static void close() throws Exception {
		rig.close();
	}

	static long bin(int op, long a, long b) throws Exception {
		return val(streams.get(op), a, b);
	}

	static long val(int stream, long a, long b) throws Exception {
		return rig.run(stream, 0, 0, a, b)[2];
	}

	static double dbl(int op, double a, double b) throws Exception {
		return Double.longBitsToDouble(bin(op, Double.doubleToLongBits(a), Double.doubleToLongBits(b)));
	}

	static float flt(int op, float a, float b) throws Exception {
		// The float bits travel in the low 32 bits; the cast drops the upper half of the result.
		return Float.intBitsToFloat((int) bin(op, Float.floatToIntBits(a), Float.floatToIntBits(b)));
	}

	static String text(long[] state) {
		// Lays the three output words out little-endian as 24 ASCII bytes and shows NUL padding as
		// '|'.
		ByteBuffer b = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN).putLong(state[2]).putLong(state[3]).putLong(state[4]);
		return new String(b.array(), StandardCharsets.US_ASCII).replace("\0", "|");
	}

	@Test
	void arithmetic() throws Exception {
		// 7+5=12, 7-5=2, -3*4=-12, 7/2=3 in integer division, 7%3=1, and 82 gives |-9|=9.
		assertArrayEquals(new long[] { 12, 2, -12, 3, 1, 9 }, new long[] { bin(18, 7, 5), bin(19, 7, 5), bin(20, -3, 4), bin(21, 7, 2), bin(22, 7, 3), bin(82, -9, 0) });
		// Double add, subtract, multiply and divide, then 93 gives |-2.5| and 34 the square root
		// of 16.
		assertArrayEquals(new double[] { 3.75, 3.5, 6, 3.5, 2.5, 4 }, new double[] { dbl(24, 1.5, 2.25), dbl(25, 5.5, 2), dbl(26, 1.5, 4), dbl(27, 7, 2), dbl(93, -2.5, 0), dbl(34, 16, 0) });
		assertArrayEquals(new float[] { 3.5f, 1.5f, 6, 0.25f, -1 }, new float[] { flt(55, 1.5f, 2), flt(56, 3, 1.5f), flt(57, 1.5f, 4), flt(58, 1, 4), flt(54, 2, -1) });
	}

	@Test
	void bitsAndConversions() throws Exception {
		// 12&10=8, 12|10=14, 12^10=6, ~0=-1, 1<<4=16, -8>>1=-4 keeping the sign, and -8>>>60=15
		// from the top four bits.
		assertArrayEquals(new long[] { 8, 14, 6, -1, 16, -4, 15 }, new long[] { bin(88, 12, 10), bin(32, 12, 10), bin(89, 12, 10), bin(31, 0, 0), bin(35, 1, 4), bin(36, -8, 1), bin(37, -8, 60) });
		assertEquals(3.0, Double.longBitsToDouble(bin(29, 3, 0)));
		// 30 converts a double to a long, truncating -2.7 toward zero to -2.
		assertEquals(-2, bin(30, Double.doubleToLongBits(-2.7), 0));
	}

	@Test
	void moneyAndText() throws Exception {
		// Money has 6 decimal places: 1.5 * 2 = 3, and a division gives a double.
		assertEquals(3_000_000, bin(96, 1_500_000, 2_000_000));
		assertEquals(3.5, Double.longBitsToDouble(bin(97, 7, 2)));
		// Six decimal places: 123456789012345678 prints as 123456789012.345678 with five padding
		// bytes.
		assertEquals("123456789012.345678|||||", text(rig.run(streams.get(98), 0, 0, 123456789012345678L)));
		assertEquals("-1234567890123456789||||", text(rig.run(streams.get(46), 0, 0, -1234567890123456789L)));
		assertEquals("-1.2345678901234567E-100", text(rig.run(streams.get(61), 0, 0, Double.doubleToLongBits(-1.2345678901234567E-100))));
	}

	@Test
	void conditions() throws Exception {
		// The block pushing 1 is skipped only when a < b, so 1,2 gives 0 while 2,1 and 2,2 give 1.
		assertArrayEquals(new long[] { 0, 1, 1 }, new long[] { val(skipInt, 1, 2), val(skipInt, 2, 1), val(skipInt, 2, 2) });
		assertArrayEquals(new long[] { 0, 1 }, new long[] { dblBits(skipDbl, -1.5, 0.5), dblBits(skipDbl, 0.5, -1.5) });
		// With a < b the pair 10,20 comes out in order; otherwise it comes out swapped.
		long[] state = rig.run(select, 0, 0, 1, 2, 10, 20);
		assertArrayEquals(new long[] { 10, 20 }, new long[] { state[2], state[3] });
		state = rig.run(select, 0, 0, 2, 1, 10, 20);
		assertArrayEquals(new long[] { 20, 10 }, new long[] { state[2], state[3] });
	}

	static long dblBits(int stream, double a, double b) throws Exception {
		return rig.run(stream, 0, 0, Double.doubleToLongBits(a), Double.doubleToLongBits(b))[2];
	}

	@Test
	void probeTableAndCounters() throws Exception {
		// Word 2 minus 4 is the stored entry's memory slot, which lookup reports in word 6; input
		// words 6 and 7 (100, 200) land at slot+2 and slot+3.
		long slot = rig.run(store, 0, 0, 42, 0, 7, 42, 100, 200)[2] - 4;
		long[] state = rig.run(lookup, 0, 0, 42);
		assertArrayEquals(new long[] { 7, 42, 100, 200, slot }, new long[] { state[2], state[3], state[4], state[5], state[6] });
		assertArrayEquals(new long[] { 100, 200 }, new long[] { rig.appliance.getMemory()[(int) slot + 2], rig.appliance.getMemory()[(int) slot + 3] });
		// Key 43 was never stored, so word 3 stays 0.
		assertEquals(0, rig.run(lookup, 0, 0, 43)[3]);
		assertEquals(12345, rig.run(counter, 0, 0, 12345)[2]);
	}

	@Test
	void packBytesAndNanotime() throws Exception {
		// Input 2 gives 2 bytes (0x1234) and input 3 gives 1 byte (0xCD), the first value in the
		// low bytes.
		assertEquals(0xCD1234, rig.run(pack, 0, 0, 0x7771234, 0x99CD)[2]);
		long t = 1_000_000_000_000L;
		long now = rig.run(nanotime, 0, 0, t)[2];
		// The result must lie within one second after the input value.
		assertTrue(now >= t && now < t + 1_000_000_000L, "" + now);
	}

	@Test
	void runsEndWithinTheirWords() throws Exception {
		// A condition in the first cycles reads operands from before the run; a busy terminator
		// at the end skips past the last word.
		Interpreter interp = new Interpreter(new RegisterFile(), rig.appliance);
		// Each program is shorter than the stall or skip it starts, so the run must end at the
		// array's end.
		assertEquals(2, interp.execute(new long[] { w(0, LT_DBL, 0, 0, 0) }, 0, rig.appliance.newCost()));
		assertEquals(3, interp.execute(new long[] { w(0, ANY, 0, 0, 0), w(0x80, 0, 0, 0, 3), 0 }, 0, rig.appliance.newCost()));
	}

	@Test
	void faults() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Captures stderr for the dump; finally restores it even if a run throws.
		System.setErr(new PrintStream(out, true));
		try {
			// A handler's exception ends the run as a bad condition code does, and the stream is dumped.
			for (int stream : new int[] { streams.get(21), fault }) {
				// Op 21 divides 7 by 0; the fault stream's condition code 15 is past the highest
				// Condition code, 10.
				try {
					rig.run(stream, 0, 0, 7, 0);
				} catch (AssertionError ex) {
					// FrameProcessor asserts on the unknown ending that a failed run leaves
				}
			}
		} finally {
			System.setErr(err);
		}
		String dump = out.toString();
		// Word 4 of the division program is the opcode word, shown as 0x15 (21); word 1 of the
		// fault program shows 0x40 (64), and GLOBAL starts at 0x200.
		for (String part : new String[] { "Program failed at cycle 4, word 4 (0000000000000015): java.lang.ArithmeticException", "ProgramException",
				"Stream ID: #" + Integer.toHexString(fault), "0001: 0000000000000040", "INPUT:", "OUTPUT:", "GLOBAL:", "0200: 0" })
			assertTrue(dump.contains(part), part);
	}
}
