/*
 * Decodes a byte image into route groups looked up by template and channel. The constructor scans
 * three tables of 512 four-byte words from 0x8000 in Buffers.byteOrder, and each word with bit 26
 * set goes to loadRoute. loadRoute reads its pool's header at 0xA000 + pool * 8 and up to 64 entry
 * words from the pool's block at pool * 512, then stores the group; a later route with the same
 * key replaces an earlier one.
 */
package app.cep;

import app.dump.Buffers;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class RoutingTable {
	private final Map<RouteKey, RouteGroup> entries;

	RoutingTable(byte[] image) {
		this.entries = new HashMap<RouteKey, RouteGroup>();

		ByteBuffer buf = ByteBuffer.wrap(image);
		buf.order(Buffers.byteOrder);

		for (int table = 0; table < 3; table++) {
			for (int slot = 0; slot < 512; slot++) {
				int route = buf.getInt(0x8000 + table * (512 * 4) + slot * 4);

				if (((route >> 26) & 0x1) == 0)
					continue;

				loadRoute(route, buf);
			}
		}
	}

	public RouteGroup find(int template, int channel) {
		return this.entries.get(new RouteKey(template, channel));
	}

	private RouteItem decodeItem(int index, long item) {
		return new RouteItem(index, (int) ((item >> 5) & 0x7), (int) (item & 0xF), ((item >> 4) & 0x1) != 0);
	}

	private void loadRoute(int route, ByteBuffer buf) {
		int template = (route >> 4) & 0xFFFF;
		int channel = route & 0xF;
		int pool = (route >> 20) & 0x3F;
		long meta = buf.getLong(0xA000 + pool * 8);

		RouteGroup group = new RouteGroup((int) ((meta >> 32) & 0xFFFF), (int) ((meta >> 16) & 0xFFFF), (int) (meta & 0x7FFF));

		for (int i = 0; i < 64; i++) {
			long word = buf.getLong(pool * 64 * 8 + i * 8);
			RouteEntry entry = new RouteEntry((int) ((word >> 49) & 0x3F), (int) ((word >> 1) & 0xF));
			long items = (word >> 5) & 0xFFFFFFFFFFFL;

			for (int x = 0; x < 4; x++) {
				// Four 11-bit item fields; bit 10 marks a field in use, and its position x is kept
				// as the item index.
				long item = (items >> (x * 11)) & 0x7FF;

				if (((item >> 10) & 0x1) == 0)
					continue;

				entry.items.add(decodeItem(x, item));
			}

			group.routes.add(entry);

			// Bit 0 marks the pool's last entry, which is still added.
			if ((word & 0x1) != 0)
				break;
		}

		entries.put(new RouteKey(template, channel), group);
	}
}
