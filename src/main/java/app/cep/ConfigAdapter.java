package app.cep;

import app.dump.Buffers;
import app.dump.StreamRecord;
import control.ApplianceState;
import logging.LogLevel;
import logging.Logger;
import net.DatagramChannel;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Reads a configuration (schema) from the configuring client, one record per message: an 8-byte
 * little-endian header (u8 kind, u8 0, u16 row, u16 offset, u16 length), then length bytes.
 * Kinds: 1 program words from word offset; 2 registers, 3 controls, 4 states, 5 tables, 6 rows
 * (the FIX message map) and 7 probe-table items, each at [row][offset]; 8 header bytes of stream
 * row from offset; 9 routing image bytes from offset; 10 a FIX tag descriptor for message tag row
 * (eleven int32: tag, address, length, group flags, counter flags, strides A, B, C, limits A, B,
 * C); 11 group spec row (eleven u8: slot, id, kind, group, width, limit, enabled, primary row and
 * column, secondary row and column); 12 EOP record row (its fields in order, u8 for byte and
 * boolean, int32 for int); 13 the appliance state (u8 active, u8 paused, int64 baseline in ns); 14
 * timer task row (int64 loop, int64 period, u16 stream); 15 end, which puts the configuration in
 * place of the last one. An unknown or out-of-range record goes to onSchemaError.
 */
class ConfigAdapter extends DatagramWorker {
	private final int port;
	private StreamRecord[] streams;
	private byte[][] items;
	private EopInfo[] eops;
	private GroupSpec[] groups; // null until a group spec comes, as loadGroups wants
	private ApplianceState state;
	private byte[] image;
	private ScheduledTask[] tasks;

	ConfigAdapter(CepAppliance appliance, int port) {
		super("config-adapter-" + port, appliance, Logger.forLevel(LogLevel.DEFAULT));
		this.port = port;
		reset();
	}

	private void reset() {
		streams = new StreamRecord[engine.processors.length];
		items = new byte[17][256];
		eops = new EopInfo[256];
		groups = null;
		state = new ApplianceState(true, false, 0);
		image = new byte[0xA200];
		tasks = new ScheduledTask[engine.timers.length];
	}

	@Override
	protected ByteBuffer allocBuffer() {
		return Buffers.allocate(8 + 0xFFFF);
	}

	@Override
	protected DatagramChannel openChannel() throws IOException {
		return Buffers.open(port, null);
	}

	/**
	 * Reads the header, then the bytes it announces.
	 */
	@Override
	protected void drain(DatagramChannel channel, ByteBuffer buffer) throws IOException {
		fillMessage(channel, buffer, 8, 6);
	}

	@Override
	protected void handleMessage(InetSocketAddress addr) {
		// A record cut off by a closed connection is dropped.
		if (buffer.remaining() < 8 || buffer.remaining() != 8 + (buffer.getShort(6) & 0xFFFF))
			return;

		int kind = buffer.get(0) & 0xFF;
		int row = buffer.getShort(2) & 0xFFFF;
		int offset = buffer.getShort(4) & 0xFFFF;
		buffer.position(8);
		try {
			load(kind, row, offset);
		} catch (IndexOutOfBoundsException | BufferUnderflowException ex) {
			engine.onSchemaError(kind, row);
		}
	}

	private void load(int kind, int row, int offset) {
		switch (kind) {
		case 1:
			while (buffer.hasRemaining())
				engine.streamData[0][offset++] = buffer.getLong();
			break;
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			byte[][] table = new byte[][][] { engine.registers, engine.controls, engine.states, engine.tables, engine.rows, items }[kind - 2];
			buffer.get(table[row], offset, buffer.remaining());
			break;
		case 8:
			if (streams[row] == null)
				streams[row] = new StreamRecord(row);
			while (buffer.hasRemaining())
				streams[row].writeByte(offset++, buffer.get());
			break;
		case 9:
			buffer.get(image, offset, buffer.remaining());
			break;
		case 10:
			int[] v = new int[11];
			for (int i = 0; i < v.length; i++)
				v[i] = buffer.getInt();
			engine.idMap.put((v[0] << 20) | row, new TagDescriptor(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10]));
			break;
		case 11:
			GroupSpec spec = new GroupSpec();
			spec.slot = buffer.get() & 0xFF;
			spec.id = buffer.get() & 0xFF;
			spec.kind = buffer.get() & 0xFF;
			spec.group = buffer.get() & 0xFF;
			spec.width = buffer.get() & 0xFF;
			spec.limit = buffer.get() & 0xFF;
			spec.enabled = buffer.get() != 0;
			spec.primary = new ArgSpec(buffer.get() & 0xFF, buffer.get() & 0xFF);
			spec.secondary = new ArgSpec(buffer.get() & 0xFF, buffer.get() & 0xFF);
			if (groups == null)
				groups = new GroupSpec[16];
			groups[row] = spec;
			break;
		case 12:
			eops[row] = readEop();
			break;
		case 13:
			state = new ApplianceState(buffer.get() != 0, buffer.get() != 0, buffer.getLong());
			break;
		case 14:
			tasks[row] = engine.createTask(buffer.getLong(), buffer.getLong(), buffer.getShort());
			break;
		case 15:
			// The old configuration's sessions and timers go before the new one starts.
			engine.closeAllSessions();
			engine.releaseTimers();
			System.arraycopy(tasks, 0, engine.timers, 0, tasks.length);
			engine.initialize(streams, items, eops, groups, state, new RoutingTable(image));
			reset();
			break;
		default:
			engine.onSchemaError(kind, row);
		}
	}

	private EopInfo readEop() {
		EopInfo eop = new EopInfo();
		try {
			for (Field f : EopInfo.class.getFields()) {
				if (f.getType() == int.class)
					f.setInt(eop, buffer.getInt());
				else if (f.getType() == boolean.class)
					f.setBoolean(eop, buffer.get() != 0);
				else
					f.setByte(eop, buffer.get());
			}
		} catch (IllegalAccessException ex) {
			throw new Error(ex);
		}
		return eop;
	}
}
