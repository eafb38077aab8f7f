package app.cep;

import static app.cep.Rig.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * What streams do after their run: forwarding, the order-book feed, logs and IOCTL chains.
 */
class FlowTest {
	static final long START = 0x1900000000L, SET = 0xA200000000L;
	static Rig rig;

	static void echoes(Rig rig, int... ids) {
		for (int id : ids)
			rig.stream(id, 0, 1, 0, 0, 0, 0, 0, id * 16).program(id * 16, echo(2, 3));
	}

	@BeforeAll
	static void load() throws Exception {
		rig = new Rig();
		rig.stream(1, 0, 1, 1, 0, 0, 0, 0, 0).program(0, end(65, 0));
		// Stream 2 sends NOT of its input to target 3 and its input to sibling 4; 5 passes to 6,
		// 7 hands on to the next case 8.
		rig.stream(2, 0, 1, 0, 3, 0, 4, 0, 32).program(32, at(6, 0, read(2, 0), 3, w(31, 0, 0, 0, 0), 5, end(64, OUT + 2)));
		echoes(rig, 3, 4, 6, 8, 11, 13);
		rig.stream(5, 0, 1, 0, 0, 0, 0, 6, 80).program(80, end(65, 0));
		rig.stream(7, 0, 1, 0, 0, 8, 0, 0, 112).program(112, end(66, 0));
		// Stream 9 feeds the order book the update in its input; instrument 4 has stream 11.
		rig.stream(9, 2, 2, 0, 0, 0, 0, 0, 144).program(144, at(10, 0, read(3, 0), 1, read(4, 0), 2, read(5, 0), 3, w(17, 0, 6, 0, 0), 4, w(17, 0, 7, 0, 0),
				5, w(17, 0, 0, 0, OUT + 3), 6, w(17, 0, 0, 0, OUT + 4), 7, w(17, 0, 0, 0, OUT + 5), 8, end(0, OUT + 6), 9, end(64, OUT + 7)));
		rig.record(3, 0, 4, (byte) 11).record(3, 2, 4, (byte) 1);
		rig.program(11 * 16, echo(8, 9));
		// Stream 10 logs its input words 4 and 5; stream 12 logs 18 times at once, too much.
		rig.stream(10, 0, 1, 0, 0, 0, 0, 0, 160).program(160, w(75, 0, 4, 5, 0), end(65, 0));
		long[] log = new long[19];
		Arrays.fill(log, w(75, 0, 2, 3, 0));
		log[18] = end(65, 0);
		rig.stream(12, 0, 1, 0, 0, 0, 0, 0, 400).program(400, log);
		// Stream 14 writes IOCTL addresses from its input; the chain's output slot is stream 13.
		rig.stream(14, 0, 1, 0, 0, 0, 0, 0, 224).program(224, w(14, 0, 2, 3, 0), w(14, 0, 4, 5, 0), w(14, 0, 6, 7, 0), w(14, 0, 8, 9, 0), end(65, 0));
		rig.record(11, 0, 0, bytes(1, 13, 1, 0, 0, 0, 0, 1, 1, 2, 255, 255));
		// Specs 1 to 12 differ only in their slot: one chain in slot 1. The last specs, 13 to 15, share
		// slot 10, kind and group but not their keys: one chain in slots 2 and 3.
		for (int row = 1; row < 13; row++)
			rig.record(11, row, 0, bytes(1, 100 + row, 4, 0, 0, 0, 0, 1, 1, 1, 255, 255));
		for (int row = 13; row < 16; row++)
			rig.record(11, row, 0, bytes(1, 10, row, 0, 0, 0, 0, 1, 1, row - 11, 255, 255));
		// Streams up to 128 run stream 11's program; instrument 8 has stream 128.
		for (int id = 15; id <= 128; id++)
			rig.stream(id, 0, 1, 0, 0, 0, 0, 0, 176);
		rig.record(3, 0, 8, (byte) 128).record(3, 2, 8, (byte) 1);
		rig.load();
	}

	@AfterAll
	static void close() throws Exception {
		rig.close();
	}

	static long word(int stream) {
		return rig.appliance.processors[stream].state[2];
	}

	@Test
	void endingOpsForwardFrames() throws Exception {
		rig.run(2, 0, 0, 5);
		assertArrayEquals(new long[] { ~5L, 5 }, new long[] { word(3), word(4) });
		rig.run(5, 0, 0, 6);
		rig.run(7, 0, 0, 7);
		assertArrayEquals(new long[] { 6, 7 }, new long[] { word(6), word(8) });
	}

	@Test
	void orderBookFeedSubmitsSnapshots() throws Exception {
		rig.run(9, 0, 0, 0, 1, 4, 1, 1000, 5);
		assertArrayEquals(new long[] { 1000, 5 }, new long[] { word(11), rig.appliance.processors[11].state[3] });
		String err = stderr(() -> rig.run(9, 0, 0, 0, 1, 6, 1, 2000, 5));
		assertTrue(err.contains("Illegal instrument '6'"), err);
		assertEquals(1000, word(11));
		rig.run(9, 0, 0, 0, 1, 8, 1, 1500, 5);
		assertEquals(1500, word(128));
	}

	@Test
	void logMessagesGoToStreamOnesSocket() throws Exception {
		rig.run(10, 0, 0, 0, 0, 11, 22);
		ByteBuffer message = rig.receive(16);
		assertArrayEquals(new long[] { 11, 22 }, new long[] { message.getLong(0), message.getLong(8) });
		assertTrue(stderr(() -> rig.run(12, 0, 0, 1, 2)).contains("exceeding the 536 bytes limit"));
	}

	@Test
	void ioctlChainFlushesToItsSlots() throws Exception {
		rig.run(14, 0, 0, START, 1, SET | 1 << 13 | 1 << 10 | 2, 77, SET | 3 << 13, 555, SET | 2 << 13, 0);
		long[] state = rig.appliance.processors[13].state;
		assertArrayEquals(new long[] { 555, 77 }, new long[] { state[2], state[3] });
		rig.run(14, 0, 0, 0, 1);
		assertFalse(rig.appliance.chains[0].isStarted());
	}

	@Test
	void groupedChainFlushesOnceToItsSlot() throws Exception {
		// The frame holds the timestamp and the values under the keys of specs 13, 14 and 15.
		rig.run(14, 0, 0, START, 4, SET | 3 << 13 | 2 << 7, 555, SET | 1 << 13 | 1 << 10 | 2 << 7 | 4, 77, SET | 2 << 13 | 2 << 7, 0);
		ByteBuffer message = rig.receive(16);
		assertArrayEquals(new long[] { 0, 77 }, new long[] { message.getLong(0), message.getLong(8) });
		Thread.sleep(100);
		assertEquals(0, rig.client.getInputStream().available());
	}

	@Test
	void frameQueuedAsTheDrainerLetsGoIsRouted() throws Exception {
		// Another thread submits to stream 3 right after the drainer's last look finds the queue empty.
		AtomicBoolean armed = new AtomicBoolean(true);
		Queue<Object> queue = new LinkedBlockingQueue<>() {
			@Override
			public boolean isEmpty() {
				boolean empty = super.isEmpty();
				if (empty && armed.getAndSet(false)) {
					Thread other = new Thread(() -> assertDoesNotThrow(() -> rig.run(3, 0, 0, 99)));
					other.start();
					assertDoesNotThrow(() -> other.join());
				}
				return empty;
			}
		};
		Field pending = CepAppliance.class.getDeclaredField("pending");
		pending.setAccessible(true);
		pending.set(rig.appliance, queue);
		rig.run(4, 0, 0, 1);
		assertEquals(99, word(3));
	}

	@Test
	void timersSubmitUntilANewSchema() throws Exception {
		try (Rig rig = new Rig()) {
			rig.stream(1, 0, 1, 0, 0, 0, 0, 0, 0).program(0, end(65, 0));
			rig.stream(2, 0, 1, 0, 0, 0, 0, 0, 16).program(16, w(68, 0, 0, 2, 0), end(65, 0));
			echoes(rig, 3);
			rig.record(14, 0, 0, bytes(1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 0)).load();
			ScheduledTask task = rig.appliance.timers[0];
			rig.run(2, 0, 0, 199);
			long[] state = rig.appliance.processors[3].state;
			for (int i = 0; i < 500 && state[2] == 0; i++)
				Thread.sleep(10);
			assertTrue(state[2] > 0);
			rig.stream(1, 0, 1, 0, 0, 0, 0, 0, 0).load();
			assertTrue(task.future.isCancelled());
		}
	}

	interface Action {
		void run() throws Exception;
	}

	static String stderr(Action action) throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setErr(new PrintStream(out, true));
		try {
			action.run();
		} finally {
			System.setErr(err);
		}
		return out.toString();
	}
}
