package app.cep;

import app.dump.Buffers;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class RoutingTable {
	private final Map entries;

	/**
	 * Three tables of 512 four-byte slots start at 0x8000, and bit 26 marks a slot live. Pool
	 * metadata reads reach 0xA200 bytes.
	 */
	RoutingTable(byte[] e) {
		this.entries = new HashMap();

		ByteBuffer buf = ByteBuffer.wrap(e);
		buf.order(Buffers.byteOrder);

		for (int s = 0; s < 3; s++) {
			for (int slot = 0; slot < 512; slot++) {
				int hit = buf.getInt(0x8000 + s * (512 * 4) + slot * 4);

				if (((hit >> 26) & 0x1) == 0)
					continue;

				loadRoute(hit, buf);
			}
		}
	}

	public RouteGroup find(int ib, int is) {
		return (RouteGroup) this.entries.get(new RouteKey(ib, is));
	}

	private RouteItem decodeItem(int ix, long flag) {
		return new RouteItem(ix, (int) ((flag >> 5) & 0x7), (int) ((flag >> 0) & 0xF), ((flag >> 4) & 0x1) != 0);
	}

	/**
	 * Key from bits 4 to 19 and 0 to 3, pool from bits 20 to 25. Of up to 64 entries, bit 0 ends
	 * the list; each holds four 11-bit items, present when bit 10 is set.
	 */
	private void loadRoute(int rid, ByteBuffer buf) {
		int ib = (rid >> 4) & 0xFFFF;
		int is = (rid >> 0) & 0xF;
		int idpool1 = (rid >> 20) & 0x3F;
		long meta = buf.getLong(0xA000 + idpool1 * 8);

		RouteGroup group = new RouteGroup((int) ((meta >> 32) & 0xFFFF), (int) ((meta >> 16) & 0xFFFF), (int) ((meta >> 0) & 0x7FFF));

		for (int ie = 0; ie < 64; ie++) {
			long flag = buf.getLong(0x0000 + idpool1 * 64 * 8 + ie * 8);
			RouteEntry entry = new RouteEntry((int) ((flag >> 49) & 0x3F), (int) ((flag >> 1) & 0xF));
			long items = (flag >> 5) & 0xFFFFFFFFFFFL;

			for (int x = 0; x < 4; x++) {
				long item = (items >> (x * 11)) & 0x7FF;

				if (((item >> 10) & 0x1) == 0)
					continue;

				entry.items.add(decodeItem(x, item));
			}

			group.routes.add(entry);

			if (((flag >> 0) & 0x1) != 0)
				break;
		}

		entries.put(new RouteKey(ib, is), group);
	}
}
