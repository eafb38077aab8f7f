/*
 * Runs the appliance core: initialize loads stream records, probe-table entries, group specs and a
 * routing table into processors, counters, chains and routes, and the rest of the class serves
 * those parts while programs run. Inside this class, frames reach stream processors only through
 * submit, which queues them and lets one thread at a time route them by stream id; socket state
 * events, schema errors, snapshots and the startup frame all enter this way. Per-socket settings
 * are read from byte columns of registers, and channels, sessions and chains live in arrays or
 * maps indexed by socket id or chain slot. ioctl and the other MemoryModel callbacks let programs
 * start, write to and close chains, schedule timers and set the clock, while closeAllSessions and
 * clearSessions tear state down.
 */
package app.cep;

import util.Bytes;
import adapters.BinAdapter;
import adapters.ChainAdapter;
import adapters.FixAdapter;
import adapters.FixSbeAdapter;
import adapters.SocketAdapter;
import app.dump.Buffers;
import app.dump.Stream;
import app.dump.StreamRecord;
import throttle.Throttle;
import collect.TypedList;
import logging.LogLevel;
import logging.Logger;
import net.DatagramChannel;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import data.IntSet;
import data.Journal;
import encoding.Codec;
import asm.Disassembler;
import layout.Section;
import control.ApplianceState;

public class CepAppliance implements MemoryModel {

	/**
	 * One row of 16384 encoded instruction words per interpreter; dumpStream reads the row that
	 * matches its alu index.
	 */
	final long[][] streamData = new long[1][16384];

	/**
	 * Indexed by chain slot; a grouped chain fills two consecutive slots with the same adapter,
	 * and closeChain and startChain take the slot from the lowest set bit of an id mask.
	 */
	final ChainAdapter[] chains = new ChainAdapter[16];
	/**
	 * Indexed by socket id; after initialize, the first socket whose local port equals configPort
	 * holds the acceptor, which closeAllSessions leaves open.
	 */
	final DatagramWorker[] sessions = new DatagramWorker[128];
	final RegisterFile[] registerFiles = new RegisterFile[1];

	public final Map sessionMap = new HashMap();
	final Interpreter[] interpreters = new Interpreter[1];
	/**
	 * Indexed by stream id; loadStreams fills ids from 1 upward, and route expects an empty slot
	 * only for stream 0.
	 */
	final FrameProcessor[] processors = new FrameProcessor[2047];
	final ConfigAdapter acceptor;
	final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
	/**
	 * scheduleTimer expects a task already in the slot it is given.
	 */
	final ScheduledTask[] timers = new ScheduledTask[125];
	
	public final Map<Integer, TagDescriptor> idMap = new HashMap<Integer, TagDescriptor>(128);
	
	/**
	 * Each of the 256 columns is one socket id, and rows hold that socket's bytes: 0 to 3 the
	 * remote IPv4 address, 4 and 5 the remote port, 6 and 7 the local port, 8 and 9 the stream id,
	 * 10 the adapter type and 11 the type tag used as a column of states.
	 */
	final byte[][] registers = new byte[20][256];

	final byte[][] controls = new byte[3][256];
	public final byte[][] ops = new byte[256][36];

	/**
	 * Indexed by row, then by the type tag from readType; rows 6 and 7 give a count and rows 8 and
	 * 9 an offset, each as a 16-bit value with the high byte first.
	 */
	final byte[][] states = new byte[10][256];

	public final byte[][] tables = new byte[6][512];
	public final byte[][] rows = new byte[16][0x1 << 10];
	/**
	 * Open channels by socket id; acquireChannel and closeAllSessions both lock on this map.
	 */
	final Map<Integer, DatagramChannel> connections = new HashMap<Integer, DatagramChannel>();
	public EopInfo[] eopRecords;
	/**
	 * Milliseconds times 1,000,000 give wall-clock nanoseconds; subtracting nanoTime here means
	 * baseTime plus a later nanoTime reading tracks the wall clock in nanoseconds.
	 */
	private final long baseTime = System.currentTimeMillis() * 1000000L - System.nanoTime();
	/**
	 * Added to every currentTime result; setTimeOffset is its only writer.
	 */
	private long timeOffset = 0;
	private final int configPort;
	/**
	 * Holds frames until the draining call routes them; add throws IllegalStateException once
	 * 102,400 requests are waiting.
	 */
	private final Queue<PendingRequest> pending = new LinkedBlockingQueue<PendingRequest>(100 * 1024);
	/**
	 * True while one thread is draining the pending queue in submit.
	 */
	private final AtomicBoolean draining = new AtomicBoolean(false);
	private final ByteBuffer logBuffer = Buffers.allocate(536);
	/**
	 * 1 << 24, or 16,777,216, words of memory handed to programs by getMemory; clearCounters
	 * zeroes only the ranges that loaded probe tables cover.
	 */
	private final long counters[] = new long[1 << 24];
	/**
	 * Probe tables by load index, read through getTable; loadEntries refills it.
	 */
	private final TypedList<ProbeTable> ranges = new TypedList<ProbeTable>(ProbeTable.class, 25);
	private OrderBook orderBook;
	private DatagramChannel logChannel;
	private final AtomicBoolean closing = new AtomicBoolean();
	public final Map options;
	private final Logger defaultLogger = Logger.forLevel(LogLevel.DEFAULT);
	private final Logger portLogger = Logger.forLevel(LogLevel.PORT);
	private final Logger errorLogger = Logger.forLevel(LogLevel.ERROR);
	private ApplianceState state;
	public RoutingTable routing;

	CepAppliance(int configPort, Map config) {
		this.configPort = configPort;
		this.options = config;
		this.acceptor = new ConfigAdapter(this, configPort);

		// Pairs each interpreter with the register file at the same index, which dumpStream relies
		// on when it reads both by alu.
		for (int i = 0; i < interpreters.length; i++) {
			registerFiles[i] = new RegisterFile();
			interpreters[i] = new Interpreter(registerFiles[i], this);
		}
	}

	/**
	 * Starts the configuration listener and returns once it listens.
	 */
	public void start() {
		acceptor.startAndWait();
	}

	/**
	 * Stops at the first empty slot, so timers must be filled from index 0 without gaps.
	 */
	void releaseTimers() {
		for (int i = 0; i < timers.length && timers[i] != null; i++) {
			if (timers[i].isScheduled())
				timers[i].cancel();
			timers[i] = null;
		}
	}

	/**
	 * An inactive state releases the throttle, an active paused state acquires it, and an active
	 * unpaused state leaves it alone; the state is stored afterwards, and newCost reads its
	 * baseline.
	 */
	protected void setState(ApplianceState state) {
		if (!state.isActive())
			Throttle.release();
		else if (state.isPaused())
			Throttle.acquire();

		this.state = state;
	}

	private void clearCounters() {
		// Zeroes each table's half-open range [base, limit) of counters; words outside every table
		// keep their values.
		for (ProbeTable t : ranges)
			Arrays.fill(this.counters, t.base, t.limit, 0);
	}

	public void closeChain(int id) {
		// The lowest set bit of the mask picks the slot, so a mask of 0b1100 closes slot 2.
		int slot = Integer.numberOfTrailingZeros(id);
		assert (chains[slot] != null);
		chains[slot].close();
	}

	@Override
	public void closeSession(int id) {
		// Stops the session and drops its channel mapping; after stop, the removed channel, if
		// any, must already be closed.
		assert (sessions[id] != null);
		sessions[id].stop();
		sessions[id] = null;
		DatagramChannel channel = connections.remove(id);
		assert (channel == null || !channel.isOpen());
	}

	/**
	 * Builds one chain for the run specs[from, to): every spec in the run adds its slot to the
	 * outputs, but the id, input keys and settings come from specs[from] alone.
	 */
	private ChainAdapter buildChain(GroupSpec[] specs, int from, int to) {
		int[] outputSlots = new int[to - from];
		for (int i = from, j = 0; i < to; i++, j++)
			outputSlots[j] = specs[i].slot;

		assert (specs[from].primary.isValid());

		// The key set holds primary then secondary when secondary is valid, else primary alone.
		ArgSpec[][] inputKeys = specs[from].secondary.isValid() ? new ArgSpec[][] { { specs[from].primary, specs[from].secondary } } : new ArgSpec[][] { { specs[from].primary } };
		return createChain(specs[from].id, inputKeys, specs[from].kind, specs[from].group, specs[from].width, specs[from].limit, specs[from].enabled, outputSlots);
	}

	ChainAdapter createChain(int id, ArgSpec[][] inputKeys, int kind, int group, int width, int limit, boolean enabled, int... outputSlots) {
		return new ChainAdapter(this, id, inputKeys, kind, group, width, limit, enabled, outputSlots);
	}

	/**
	 * Type 1 gives a FixAdapter, 2 a BinAdapter and 4 a FixSbeAdapter; activateSocket passes the
	 * type byte from row 10 of registers.
	 */
	SocketAdapter createAdapter(int id, byte type) {
		switch (type) {
		case 1:
			return new FixAdapter(this, id);
		case 2:
			return new BinAdapter(this, id);
		case 4:
			return new FixSbeAdapter(this, id);
		}

		assert (false);
		return null;
	}

	/**
	 * Prints from entry through the end instruction. Instructions with a length push spanEnd past
	 * their span, and opcode 0x40 ends the dump only outside every such span. Without one the loop
	 * runs off the array.
	 */
	void dumpStream(int streamId, ProgramException ex, int alu, int entry) throws IOException {
		String eol = System.getProperty("line.separator");
		long[] words = streamData[alu];
		Appendable out = System.err;

		int spanEnd = entry;
		int end = Integer.MAX_VALUE;

		out.append(ex.toString()).append(eol);
		out.append("Stream ID: #").append(Integer.toHexString(streamId)).append(eol);

		int i;
		// Example: a terminator at entry + 2 with blockTime 3 sets spanEnd to entry + 5, so opcode
		// 0x40 at entry + 4 does not end the dump, while one at entry + 5 sets end.
		for (i = entry; true; i++) {
			long word = words[i];

			if (Codec.isTerminator(word)) {
				int len = Codec.blockTime(word);

				if (i + len > spanEnd)
					spanEnd = i + len;
			} else if (Codec.opcode(word) == 0x40 && (i >= spanEnd || spanEnd == entry))
				end = i + 1;

			// Offsets print relative to entry, so the first instruction shows as 0.
			out.append(Disassembler.format(i - entry, word)).append(eol);

			if (i >= end)
				break;
		}

		out.append(eol);
		// Register sections come from the register file paired with the failing interpreter.
		dumpSection(interpreters[alu], registerFiles[alu], Section.INPUT, eol, out);

		out.append(eol);
		dumpSection(interpreters[alu], registerFiles[alu], Section.OUTPUT, eol, out);

		out.append(eol);
		dumpSection(interpreters[alu], registerFiles[alu], Section.GLOBAL, eol, out);

		System.err.flush();
	}

	private void dumpSection(Interpreter interp, RegisterFile values, Section section, String eol, Appendable out) throws IOException {
		out.append(section.name()).append(":").append(eol);

		int begin = section.getOffset();
		int end = begin + section.getCount();

		// Walks register indexes [offset, offset + count) and puts an extra blank line before each
		// index that is a nonzero multiple of 8.
		for (int i = begin; i != end; i++) {
			if (i % 8 == 0 && i > 0)
				out.append(eol);

			long val = values.read(i);
			// Each register prints as hex index, signed decimal, the same 64 bits read as a
			// double, and its escaped string form.
			out.append(String.format("%1$04x: %2$d (%3$g, '%4$s')", i, val, Double.longBitsToDouble(val), interp.escapeString(interp.longToString(val)))).append(eol);
		}
	}

	/**
	 * Only one thread routes at a time. Each frame is queued; the call that wins the
	 * compare-and-set routes the queue, so a nested call from a handler leaves its frame to the
	 * draining thread. A frame queued after the draining thread's last look is routed once it lets
	 * go, by it or by the thread that queued. If route throws, the flag is reset and queued frames
	 * wait for the next submit.
	 */
	public void submit(int streamId, long[] frame, boolean isInternal, CostAccumulator costCollector) throws IOException {
		this.pending.add(new PendingRequest(streamId, frame, isInternal, costCollector));
		while (!this.pending.isEmpty() && this.draining.compareAndSet(false, true)) {
			try {
				while (!this.pending.isEmpty()) {
					PendingRequest job = pending.remove();
					route(job.streamId, job.frame, job.isInternal, job.costCollector);
				}
			} finally {
				this.draining.set(false);
			}
		}
	}

	private void route(int streamId, long[] frame, boolean isInternal, CostAccumulator costCollector) throws IOException {
		// A stream id without a processor is dropped; only stream 0 is expected to have none.
		FrameProcessor handler = processors[streamId];

		if (handler != null)
			handler.execute(frame, isInternal, costCollector);
		else
			assert (streamId == 0);
	}

	public int readCount(int id) {
		int tag = readType(id);
		// The stored 16-bit value is one less than the count: bytes 0x01 and 0x00 give 256 + 1 =
		// 257, and two zero bytes give 1.
		return ((toUnsigned(states[6][tag]) << 8) | toUnsigned(states[7][tag])) + 1;
	}

	public int readOffset(int id) {
		int tag = readType(id);
		return (toUnsigned(states[8][tag]) << 8) | toUnsigned(states[9][tag]);
	}

	/**
	 * Returns the cached channel for a socket id, else opens and caches one. Ids below 96 are
	 * opened here only for internal requests; an outside request for such an id with no open
	 * channel gets null. A failed open propagates the IOException and caches nothing.
	 */
	public DatagramChannel acquireChannel(int conv, boolean internalRequest) throws IOException {
		synchronized (connections) {
			DatagramChannel conn = connections.get(conv);

			if (conn != null)
				return conn;

			if (isAcceptor(conv) && !internalRequest)
				return null;

			conn = openChannel(conv);
			connections.put(conv, conn);
			return conn;
		}
	}

	@Override
	public ProbeTable getTable(int id) {
		return ranges.get(id);
	}

	@Override
	public long[] getMemory() {
		return counters;
	}

	@Override
	public int getMoneyScale() {
		return config.Setting.CAPACITY.intValue();
	}

	@Override
	public long currentTime() {
		// baseTime plus nanoTime tracks wall-clock nanoseconds; timeOffset shifts that by whatever
		// setTimeOffset chose.
		return this.timeOffset + (this.baseTime + System.nanoTime());
	}

	private int readStreamId(int conv) {
		// Rows 8 and 9, high byte first; zero means the socket reports to no stream.
		return toUnsigned(registers[8][conv]) << 8 | toUnsigned(registers[9][conv]);
	}

	int readPortNumber(int conv) {
		// Rows 6 and 7, high byte first; openChannel passes it to createChannel, and initialize
		// compares it to configPort.
		return toUnsigned(registers[6][conv]) << 8 | toUnsigned(registers[7][conv]);
	}

	/**
	 * A live session's own logger comes first; otherwise ids below 96 use the default logger and
	 * the rest the port logger.
	 */
	public Logger loggerFor(int id) {
		if (sessions[id] != null)
			return sessions[id].getLogger();

		return isAcceptor(id) ? defaultLogger : portLogger;
	}

	final InetSocketAddress readAddress(int id) {
		// The id must fit in 12 bits; a zero first address byte means the socket has no remote
		// address, and null is returned.
		assert ((id & 0xF000) == 0);
		if (!isAddressValid(id))
			return null;

		// Rows 0 to 3 hold the IPv4 address in network order, row 0 first, as getByAddress
		// expects.
		byte[] address = new byte[Integer.BYTES];
		for (int i = 0; i < address.length; i++)
			address[i] = registers[i][id];

		int port = readRemotePort(id);
		// getByAddress throws only for an illegal address length, which four bytes is not.
		try {
			return new InetSocketAddress(InetAddress.getByAddress(address), port);
		} catch (UnknownHostException ex) {
			throw new Error(ex);
		}
	}

	int readRemotePort(int id) {
		return (toUnsigned(registers[4][id]) << 8) | toUnsigned(registers[5][id]);
	}

	/**
	 * The byte is unsigned, a column of the 256 in states.
	 */
	public int readType(int conv) {
		return toUnsigned(registers[11][conv]);
	}

	final void stopSession(int id) {
		closeSession(id);
	}

	/**
	 * Counters are cleared with the probe tables loaded before, ahead of loadEntries replacing
	 * them; the frame { 0, 0 } goes to stream 1 only after streams, entries, chains and routing
	 * are all set.
	 */
	void initialize(StreamRecord[] table, byte[][] items, EopInfo[] records, GroupSpec[] references, ApplianceState state, RoutingTable routing) {
		setState(state);
		clearCounters();
		loadStreams(table);

		// Only the first socket whose local port equals configPort is bound to the acceptor and
		// its channel.
		for (int i = 0; i < sessions.length; i++) {
			if (this.configPort == readPortNumber(i)) {
				sessions[i] = this.acceptor;
				this.connections.put(i, this.acceptor.channel);
				break;
			}
		}

		initOrderBook();
		loadEntries(items);
		loadGroups(records, references);
		setRouting(routing);

		try {
			submit(1, new long[] { 0, 0 }, false, newCost());
		} catch (IOException ex) {
			errorLogger.log(ex, "Failed to initialize CEPappliance");
		}
	}

	/**
	 * Walks specs up to the first null and turns each run into a chain in the next chain slot. A
	 * run is specs matching its first spec; if the first non-matching spec shares slot, kind and
	 * group with it, all following specs with that slot, kind and group form one grouped chain
	 * taking two slots. Example: if specs 0 and 1 match and spec 2 differs in slot, slot 0 gets a
	 * chain for specs 0 and 1, and after the loop slot 1 gets one for spec 2.
	 */
	private void loadGroups(EopInfo[] records, GroupSpec[] specs) {
		// Every existing chain is closed first, even when specs is null.
		clearSessions();
		this.eopRecords = records;

		if (specs != null) {
			int leftPos = 0;
			int rightPos = 1;
			int dstPos = 0;

			assert (specs[leftPos] != null);
			for (; rightPos < specs.length && specs[rightPos] != null; rightPos++) {
				if (!specs[leftPos].matches(specs[rightPos])) {
					if (specs[leftPos].slot == specs[rightPos].slot && specs[leftPos].kind == specs[rightPos].kind && specs[leftPos].group == specs[rightPos].group) {
						assert (rightPos == leftPos + 1);
						int end = rightPos + 1;

						while (end < specs.length && specs[end] != null && specs[leftPos].slot == specs[end].slot && specs[leftPos].kind == specs[end].kind && specs[leftPos].group == specs[end].group)
							end++;

						List<ArgSpec[]> inputKeys = new ArrayList<ArgSpec[]>((end - leftPos) * 2);
						IntSet outputSlots = new IntSet(end - leftPos);

						for (int i = leftPos; i < end; i++) {
							outputSlots.record(specs[i].slot);

							assert (specs[i].primary.isValid());

							if (specs[i].secondary.isValid())
								inputKeys.add(new ArgSpec[] { specs[i].primary, specs[i].secondary });
							else
								inputKeys.add(new ArgSpec[] { specs[i].primary });

							assert (specs[leftPos].group == specs[i].group);
						}

						// The grouped chain gets one key set and one output slot per spec, and its
						// other settings from the group's first spec.
						this.chains[dstPos] = new ChainAdapter(
								this,
								specs[leftPos].id,
								inputKeys.toArray(new ArgSpec[inputKeys.size()][]),
								specs[leftPos].kind,
								specs[leftPos].group,
								specs[leftPos].width,
								specs[leftPos].limit,
								specs[leftPos].enabled,
								outputSlots.toArray(true));

						// Grouped chains occupy two consecutive slots
						this.chains[dstPos + 1] = this.chains[dstPos];

						dstPos += 2;
						// The loop then increments rightPos, so the next comparison is of spec end
						// + 1 against the new leftPos end.
						rightPos = end;
						leftPos = end;
					} else {
						chains[dstPos++] = buildChain(specs, leftPos, rightPos);
						leftPos = rightPos;
					}
				}
			}

			// The last run has no later spec to end it inside the loop, so it is built here.
			if (leftPos < specs.length && specs[leftPos] != null) {
				assert (rightPos > leftPos);
				this.chains[dstPos++] = buildChain(specs, leftPos, rightPos);
			}
		}
	}

	private void setRouting(RoutingTable routing) {
		this.routing = routing;
	}

	/**
	 * Each column i is one entry: rows 0 to 3 give base, 4 to 7 mask, 8 and 9 step, 10 and 11
	 * value length, 12 to 15 slots and 16 key length. A zero key length ends the list, and at most
	 * 256 entries load.
	 */
	private void loadEntries(byte[][] items) {
		ranges.clear();

		for (int i = 0; i < 256 && items[16][i] != 0; i++) {
			int base = Bytes.toInt(items[3][i], items[2][i], items[1][i], items[0][i]);
			byte keyLen = items[16][i];
			short valueLen = Bytes.toShort(items[11][i], items[10][i]);
			short step = Bytes.toShort(items[9][i], items[8][i]);

			int slots = Bytes.toInt(items[15][i], items[14][i], items[13][i], items[12][i]);
			int mask = Bytes.toInt(items[7][i], items[6][i], items[5][i], items[4][i]);
			ranges.add(new ProbeTable(base, keyLen, valueLen, step, slots, mask));
			// Zeroing the key length consumes the entry in items.
			items[16][i] = 0;
		}
	}

	private void initOrderBook() {
		this.orderBook = new OrderBook(this);
	}

	private void loadStreams(StreamRecord[] table) {
		// Stream 0 never gets a processor; loading stops at the first null record or the table's
		// end.
		for (int id = 1; id < table.length && table[id] != null; id++) {
			processors[id] = createProcessor(table[id]);
		}
	}

	@Override
	public void ioctl(long address, long value) {
		// Each test checks that all bits of a pattern are set, not equality, so an address
		// carrying both patterns starts. Any other address closes the chain whose mask is value.
		if ((address & 0x1900000000L) == 0x1900000000L) {
			startChain((int) value);
		} else if ((address & 0xA200000000L) == 0xA200000000L) {
			// Address bits select the operation, the chain, the row and the column
			int operation = (int) ((address >> 13) & 0x7);
			int slot = (int) ((address >> 7) & 0x7);
			int row = (int) ((address >> 10) & 0x7);
			int column = (int) (address & 0x3F);
			ChainAdapter chain = chains[slot];

			switch (operation) {
			case 0:
				chain.setIntValue(row, column, (int) value);
				break;
			case 1:
				chain.setLongValue(row, column, value);
				break;

			case 2:
				chain.flush();
				break;

			case 3:
				chain.setTimestamp(value);
				break;

			default:
				assert (false) : operation;
			}
		} else {
			closeChain((int) value);
		}
	}

	private boolean isAddressValid(int id) {
		return registers[0][id] != 0;
	}

	private boolean isClosing() {
		return this.closing.get();
	}

	private boolean isAcceptor(int id) {
		// acquireChannel, loggerFor and createChannel all split socket ids at 96 with this test.
		return id < 96;
	}

	@Override
	public void logMessage(Journal journal) {
		try {
			logBuffer.clear();

			for (int i = 0; i < journal.size(); i++)
				logBuffer.putLong(journal.get(i));

			logBuffer.flip();

			if (logChannel == null || !logChannel.isOpen()) {
				int socketId = processors[1].program.getSocketId();
				logChannel = acquireChannel(socketId, true);
			}

			logChannel.send(logBuffer);
		} catch (BufferOverflowException ex) {
			System.err.println("Log message size is exceeding the 536 bytes limit");
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public CostAccumulator newCost() {
		// Needs a state from initialize or setState first, since the baseline comes from it.
		return new CostAccumulator(this.state.getBaseline());
	}

	private FrameProcessor createProcessor(Stream stream) {
		return new FrameProcessor(this, stream);
	}

	protected ScheduledTask createTask(long baseTime, long interval, short streamId) {
		return new ScheduledTask(this, baseTime, interval, streamId);
	}

	private DatagramChannel openChannel(int id) throws IOException {
		// With no remote address the failure is logged as an acceptor that would not open,
		// otherwise as a failed connect; both cases rethrow.
		assert ((id & 0xF000) == 0);
		int port = readPortNumber(id);
		InetSocketAddress addr = readAddress(id);

		try {
			return createChannel(id, port, addr);
		} catch (IOException ex) {
			if (addr == null) {
				loggerFor(id).log(ex, "Failed to open acceptor on ", port);
				throw ex;
			}

			loggerFor(id).log(ex, "Failed to connect to ", addr);
			throw ex;
		}
	}

	protected DatagramChannel createChannel(int id, int port, InetSocketAddress addr) throws IOException {
		// Only ids below 96 get a SocketListener, so only they report open and close events
		// through onOpened and onClosed.
		if (isAcceptor(id))
			return Buffers.open(port, addr, new SocketListener(this, id));

		return Buffers.open(port, addr);
	}

	public void startChain(int id) {
		// The lowest set bit picks the slot, as in closeChain; a started chain is not restarted.
		int slot = Integer.numberOfTrailingZeros(id);
		assert (chains[slot] != null);

		if (!chains[slot].isStarted())
			chains[slot].start();
	}

	@Override
	public void activateSocket(int id) {
		if (sessions[id] == null) {
			byte type = registers[10][id];

			if (type == 0 || type == -128)
				return;

			sessions[id] = createAdapter(id, type);
		}

		if (!sessions[id].isRunning())
			sessions[id].startAndWait();
	}

	void printLine(String s) {
		System.out.println(s);
	}

	void printLatency(CostAccumulator costCollector) {
		printLine("Wire-to-wire latency: " + String.format("%5.3f", costCollector.getNanos()) + " usec");
	}

	/**
	 * Each instrument's snapshot gets the source at word 2 and the delta at word 4, so it needs at
	 * least five words.
	 */
	public void submitSnapshots(long source, long delta, IdSet instruments, CostAccumulator costCollector) throws IOException {
		// Each snapshot goes to the stream id the order book stores for its instrument, through
		// submit, with the shared cost collector.
		for (int i = 0; i < instruments.size(); i++) {
			int instrument = instruments.get(i);

			long[] snapshot = orderBook.fillSnapshot(instrument, null, ChainAdapter.keyFor(source));
			snapshot[2] = source;
			snapshot[4] = delta;

			int streamId = orderBook.readUint16(instrument);
			submit(streamId, snapshot, false, costCollector);
		}
	}

	public void onSchemaError(long devId, long mfgId) {
		try {
			// Stream 2 receives devId at word 2 and mfgId at word 3.
			submit(0x2, new long[] { 0, 0, devId, mfgId }, false, newCost());
		} catch (IOException ex) {
			this.errorLogger.log(ex, "Schema error handler failed");
		}
	}

	void shutdown() throws InterruptedException {
		// Stops only the configuration listener and waits for it; sessions and channels are left
		// to closeAllSessions.
		acceptor.stop();
		acceptor.awaitStop();
	}

	@Override
	public void scheduleTimer(int timer, long base, long interval) {
		assert (timers[timer] != null);
		timers[timer].schedule(base, interval);
	}

	@Override
	public void setTimeOffset(long offsetUsec) {
		// Chosen so currentTime returns offsetUsec at this moment and advances with nanoTime from
		// there.
		this.timeOffset = offsetUsec - (this.baseTime + System.nanoTime());
	}

	void clearSessions() {
		// Empties sessionMap and closes and forgets every chain slot; socket sessions in sessions
		// are untouched.
		sessionMap.clear();
		for (int i = 0; i < chains.length; i++) {
			if (chains[i] != null) {
				chains[i].close();
				chains[i] = null;
			}
		}
	}

	/**
	 * Holds this object's monitor and the connections lock throughout, so acquireChannel cannot
	 * open a channel midway; the closing flag makes onClosed ignore events while it is set.
	 */
	synchronized void closeAllSessions() {
		synchronized (connections) {
			this.closing.set(true);

			try {
				for (int i = 0; i < sessions.length; i++) {
					if (sessions[i] != null && this.acceptor != sessions[i])
						closeSession(i);
				}

				// Channels that no session holds, such as a stream's output socket, close here; the
				// configuration channel stays.
				for (DatagramChannel conn : connections.values()) {
					// A failing close is ignored so the remaining channels still close.
					try {
						if (conn != acceptor.channel)
							conn.close();
					} catch (IOException ex) {
					}
				}
				// The acceptor's channel leaves the map too, though it stays open.
				connections.clear();
				logChannel = null;
			} finally {
				this.closing.set(false);
			}
		}
	}

	/**
	 * State 16 reports a close and 8 an open. The stream id's top bit is masked off with
	 * Short.MAX_VALUE, so 0x8005 posts to stream 5; a zero stream id posts nothing.
	 */
	private void onStateChange(int id, int state) {
		defaultLogger.log("Socket '", id, "' state changed: ", (state == 16) ? "closed" : "opened");

		int streamId = readStreamId(id);
		if (streamId != 0x0) {
			try {
				submit(streamId & Short.MAX_VALUE, new long[] { 0, 0, id, state }, false, newCost());
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	void onClosed(int id, SocketAddress addr) {
		// Ignored while closeAllSessions runs; otherwise a socket with a remote address also has
		// its session closed before the event is posted.
		if (!isClosing()) {
			if (isAddressValid(id))
				closeSession(id);

			onStateChange(id, 16);
		}
	}

	final void onOpened(int id) {
		// Reports the socket as opened with state 8.
		onStateChange(id, 8);
	}

	private int toUnsigned(byte signed) {
		return signed & 0xFF;
	}

	public void applyUpdates(long[] state, CostAccumulator cost, int snapshot) {
		orderBook.applyUpdates(state, snapshot);
	}
}
