package app.cep;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A running appliance with a configuring client connected to it over localhost. Schema records
 * collect until load() sends them with the end record.
 */
class Rig implements AutoCloseable {
	static final int OUT = 0x100;
	static final int ANY = 1, LT_INT64 = 4, LT_DBL = 8, MEM_READ = 10;
	final int port;
	final CepAppliance appliance;
	final Socket client;
	private final ByteArrayOutputStream schema = new ByteArrayOutputStream();

	Rig() throws Exception {
		port = freePort();
		appliance = new CepAppliance(port, null);
		appliance.start();
		client = new Socket("127.0.0.1", port);
		client.setSoTimeout(5000);
		// Session slot 1 holds the configuration port, so socket 1 reaches this client.
		record(2, 6, 1, (byte) (port >> 8)).record(2, 7, 1, (byte) port);
	}

	static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	static long w(int op, int cond, int a, int b, int c) {
		return op | cond << 8 | (long) a << 12 | (long) b << 24 | (long) c << 36;
	}

	static long read(int a, int b) {
		return w(0, 0, a, b, 0);
	}

	/**
	 * Writes the result due now into c, then ends with op (64 output, 65 pass, 66 next case).
	 */
	static long end(int op, int c) {
		return w(op, 0, 0, 0, c);
	}

	/**
	 * A program of length words, given as pairs of index and word.
	 */
	static long[] at(int length, long... pairs) {
		long[] words = new long[length];
		for (int i = 0; i < pairs.length; i += 2)
			words[(int) pairs[i]] = pairs[i + 1];
		return words;
	}

	static byte[] bytes(int size, long... values) {
		ByteBuffer b = ByteBuffer.allocate(size * values.length).order(ByteOrder.LITTLE_ENDIAN);
		for (long v : values) {
			if (size == 8)
				b.putLong(v);
			else if (size == 4)
				b.putInt((int) v);
			else if (size == 2)
				b.putShort((short) v);
			else
				b.put((byte) v);
		}
		return b.array();
	}

	Rig record(int kind, int row, int offset, byte... data) {
		schema.writeBytes(bytes(1, kind, 0));
		schema.writeBytes(bytes(2, row, offset, data.length));
		schema.writeBytes(data);
		return this;
	}

	Rig program(int entry, long... words) {
		return record(1, 0, entry, bytes(8, words));
	}

	/**
	 * A stream header: flags, output tuple size (4 words each), socket, the four ids and the entry.
	 */
	Rig stream(int id, int flags, int out, int socket, int target, int nextCase, int sibling, int pass, int entry) {
		ByteBuffer b = ByteBuffer.allocate(14).order(ByteOrder.LITTLE_ENDIAN);
		b.put((byte) flags).put((byte) 1).put((byte) out).put((byte) socket);
		b.putShort((short) target).putShort((short) nextCase).putShort((short) sibling).putShort((short) pass).putShort((short) entry);
		return record(8, id, 0, b.array());
	}

	/**
	 * Sends the records and the end record, then waits for the appliance to take them. The
	 * configuration adapter starts a new image once initialize, and its run of stream 1, is done;
	 * a run submitted before that would only be queued.
	 */
	Rig load() throws Exception {
		Field image = ConfigAdapter.class.getDeclaredField("image");
		image.setAccessible(true);
		Object before = image.get(appliance.acceptor);
		record(15, 0, 0).send();
		for (int i = 0; i < 500 && image.get(appliance.acceptor) == before; i++)
			Thread.sleep(10);
		return this;
	}

	void send() throws IOException {
		client.getOutputStream().write(schema.toByteArray());
		schema.reset();
	}

	/**
	 * Copies input words a and b into state words 2 and 3.
	 */
	static long[] echo(int a, int b) {
		return at(7, 0, read(a, 0), 1, read(b, 0), 3, w(17, 0, 0, 0, 0), 4, w(17, 0, 0, 0, 0), 5, end(0, OUT + 2), 6, end(64, OUT + 3));
	}

	/**
	 * Waits until the state of a stream holds the words given from index 2 on.
	 */
	long[] await(int stream, long... words) throws InterruptedException {
		long[] state = appliance.processors[stream].state;
		for (int i = 0; i < 500 && !java.util.Arrays.equals(state, 2, 2 + words.length, words, 0, words.length); i++)
			Thread.sleep(10);
		return state;
	}

	long[] run(int stream, long... frame) throws IOException {
		appliance.submit(stream, frame, false, appliance.newCost());
		return appliance.processors[stream].state;
	}

	ByteBuffer receive(int size) throws IOException {
		return ByteBuffer.wrap(client.getInputStream().readNBytes(size)).order(ByteOrder.LITTLE_ENDIAN);
	}

	@Override
	public void close() throws Exception {
		client.close();
		appliance.closeAllSessions();
		appliance.releaseTimers();
		appliance.shutdown();
	}
}
