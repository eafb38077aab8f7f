/*
 * Keeps bid and ask price levels per instrument and folds update records into them. The
 * constructor reads the appliance's control tables to choose which slots get maps and a level
 * limit. applyUpdates sends even instrument numbers to bids and odd ones to asks, both at slot
 * instrument / 2, and fillSnapshot copies up to 16 levels per side into a long array; both skip
 * any instrument whose maxLevels entry is zero.
 */
package app.cep;

import logging.Logger;
import logging.LogLevel;
import java.util.Iterator;
import java.util.Map;

public class OrderBook {
	private final static Logger log = Logger.forLevel(LogLevel.INFO);

	final private CepAppliance appliance;
	@SuppressWarnings("WeakerAccess")
	final private DescendingPriceLevels[] bids = new DescendingPriceLevels[128];
	@SuppressWarnings("WeakerAccess")
	final private AscendingPriceLevels [] asks = new AscendingPriceLevels [128];
	@SuppressWarnings("WeakerAccess")
	final private int [] maxLevels = new int[128];

	public OrderBook(CepAppliance appliance) {
		this.appliance = appliance;

		// A nonzero controls[0] entry starts a run lasting until controls[2] holds 1; only the
		// run's first slot gets maps and a limit of 135 per position. Example: start i = 4 with
		// controls[2][6] == 1 gives levelCount 2, i = 6, slot 3 - 2 + 1 = 2, limit 270.
		for (int i = 2; i < 256; i += 2) {
            if (this.appliance.controls[0][i] == 0) continue;
            bids[i / 2] = new DescendingPriceLevels();
            asks[i / 2] = new AscendingPriceLevels();

            int levelCount = 1;
            while (this.appliance.controls[2][i] != 1) {
                levelCount++;
                i += 2;
            }
            maxLevels[i / 2 - levelCount + 1] = levelCount * 135;
        }
	}

	private boolean checkInstrument(int instrument) {
		if (maxLevels[instrument / 2] == 0) {
			log.error("Illegal instrument '", instrument, "'");
			return false;
		}
		return true;
	}

	@SuppressWarnings("WeakerAccess")
	int readUint16(int offset) {
		// controls[0] supplies the low byte and controls[1] the high byte, so 0x34 and 0x12 read
		// as 0x1234.
		return (appliance.controls[0][offset] & 0xff) | (appliance.controls[1][offset] & 0xff) << 8;
	}

	/**
	 * Fills the snapshot of the given instrument; a new array of 72 elements is used when none is given.
	 * @return element 3 - instrument
	 * 		from element 8 on, four elements per level (at most 16 levels):
	 * 		bid_price    - 64 bit signed integer
	 * 		bid_quantity - 64 bit signed integer
	 * 		ask_price    - 64 bit signed integer
	 * 		ask_quantity - 64 bit signed integer
	 */
	long[] fillSnapshot(int instrument, long[] snapshotRaw, long seqnum) {
		// 72 is 8 header elements plus 16 levels of four; a passed array is not cleared, so slots
		// not written keep earlier values.
		if (snapshotRaw == null) {
			snapshotRaw = new long[72];
		}

		assert snapshotRaw.length % 4 == 0;
		if (!checkInstrument(instrument)) return snapshotRaw;

		snapshotRaw[3] = instrument;

		final int instr = instrument / 2;
		Iterator<Map.Entry<Long, Level>> iterBid = bids[instr].entrySet().iterator();
		Iterator<Map.Entry<Long, Level>> iterAsk = asks[instr].entrySet().iterator();
		boolean hasData = iterBid.hasNext() || iterAsk.hasNext();
		int i = 0;
		int offset = 8;
		// Each row pairs the bid and ask at the same depth; once one side runs out, its half of
		// later rows is left untouched.
		while (hasData && i < 16) {
			hasData = false;
			if (iterBid.hasNext()) {
				hasData = true;
				Map.Entry<Long, Level> bid = iterBid.next();
				snapshotRaw[offset + 0] = bid.getKey();
				snapshotRaw[offset + 1] = bid.getValue().quantity;
			}
			if (iterAsk.hasNext()) {
				hasData = true;
				Map.Entry<Long, Level> ask = iterAsk.next();
				snapshotRaw[offset + 2] = ask.getKey();
				snapshotRaw[offset + 3] = ask.getValue().quantity;
			}
			i++;
			offset += 4;
		}

		// A zero at 8 or 10 counts as an empty side; otherwise a top bid at or above the top ask,
		// such as 101 against 100, is logged.
		if (snapshotRaw[8] != 0 && snapshotRaw[10] != 0 && snapshotRaw[8] >= snapshotRaw[10]) {
			log.warn("bid.price >= ask.price: ", snapshotRaw[8], " >= ", snapshotRaw[10], " with #", snapshotRaw[9], " and #", snapshotRaw[11], " at seqnum: ", seqnum);
		}

		return snapshotRaw;
	}

	/**
	 * @param updates the update's buffer; element 3 holds the record count and the records start at element 4,
	 * 	four elements each:
	 * 		instrument - 32 bit integer
	 * 		side     - 1 adds the quantity, 0 subtracts it
	 * 		price    - 64 bit signed integer
	 * 		quantity - 64 bit signed integer
	 * @param eventCount not used
	 */
	void applyUpdates(long[] updates, int eventCount) {
		assert updates.length % 4 == 0;

		// A record count of 2 gives length 12, so records are read at offsets 4 and 8.
		final int length = ((int)updates[3] + 1) * 4;
		for (int offset = 4; offset < length; offset += 4) {
			int instrument = (int) updates[offset + 0];
			int side       = (int) updates[offset + 1];
			long price     =       updates[offset + 2];
			long quantity  =       updates[offset + 3];
			if (!checkInstrument(instrument)) {
				continue;
			}

			final int instr = instrument / 2;
			PriceLevelMap priceLevelMap;
			if ((instrument & 1) == 0) {
				priceLevelMap = bids[instr];
				if (priceLevelMap == null)
					//noinspection ConstantConditions
					priceLevelMap = bids[instr] = new DescendingPriceLevels();
			} else {
				priceLevelMap = asks[instr];
				if (priceLevelMap == null)
					//noinspection ConstantConditions
					priceLevelMap = asks[instr] = new AscendingPriceLevels();
			}

			Level level = priceLevelMap.get(price);
			if (level == null) {
				level = new Level();
				priceLevelMap.put(price, level);
				final int maxLevel = maxLevels[instr];
				// Removes the entry at the far end of the map's order, the lowest bid or highest
				// ask, logging once per removal.
				while (priceLevelMap.size() > maxLevel) {
					priceLevelMap.remove(priceLevelMap.lastKey());
					log.warn("Max price level count is exceeding " + maxLevel + " limit for instrument " + instrument +
							" and in case of high volatility the orderbook may become invalid.");
				}
				assert priceLevelMap.size() <= maxLevel;
			}

			// Only side values 1 and 0 change the quantity; a level is dropped only when it
			// reaches exactly zero.
			if (side == 1) {
				level.quantity += quantity;
			} else if (side == 0) {
				level.quantity -= quantity;
				if (level.quantity == 0) {
					priceLevelMap.remove(price);
				}
			}
		}
	}
}
