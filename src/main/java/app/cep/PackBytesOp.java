/*
 * Collects value and byte-length pairs from the interpreter's recent history, writes the low bytes
 * of each into a 16-byte buffer, pushes the buffer's first 8 bytes as a long and keeps any bytes
 * past 8 for the next call.
 */
package app.cep;

import app.dump.Buffers;
import java.nio.ByteBuffer;

/**
 * Packs the pending values, each with its byte length, into a buffer and pushes the first 8 bytes
 * as a long, keeping any overflow for the next call.
 */
class PackBytesOp extends Operation {
	/**
	 * Holds room for 8 pairs of value and length.
	 */
	private final long[][] pending = new long[8][2];
	private int pendingCount = 0;
	private final ByteBuffer buffer = Buffers.allocate(16);

	PackBytesOp() {
		super(0);
	}

	@Override
	void execute(Interpreter interp, CostAccumulator cost) {
		assert pendingCount == 0;
		// Starts 3 back and keeps stepping back while cycle - i stays above pendingDepth, so at
		// least one pair is always taken.
		int i = 3;
		do {
			pending[pendingCount][0] = firstLong(interp, i);
			pending[pendingCount++][1] = secondInt(interp, i);
			i++;
		} while (interp.cycle - i > interp.pendingDepth);
		// Marks these entries as used, so the next call stops at this point.
		interp.pendingDepth = interp.cycle - 3;
		// Runs backwards over the collected pairs, so the entry taken last, from furthest back, is
		// written first.
		for (int j = pendingCount - 1; j >= 0; --j) {
			// A length outside 1 to 8 writes nothing.
			switch ((int) (pending[j][1])) {
			case 1:
				buffer.put((byte) pending[j][0]);
				break;
			case 2:
				buffer.putShort((short) pending[j][0]);
				break;
			case 3:
				buffer.putShort((short) pending[j][0]);
				buffer.put((byte) (pending[j][0] >> 16));
				break;
			case 4:
				buffer.putInt((int) pending[j][0]);
				break;
			case 5:
				buffer.putInt((int) pending[j][0]);
				buffer.put((byte) (pending[j][0] >> 32));
				break;
			case 6:
				buffer.putInt((int) pending[j][0]);
				buffer.putShort((short) (pending[j][0] >> 32));
				break;
			case 7:
				buffer.putInt((int) pending[j][0]);
				buffer.putShort((short) (pending[j][0] >> 32));
				buffer.put((byte) (pending[j][0] >> 48));
				break;
			case 8:
				buffer.putLong(pending[j][0]);
				break;
			}
		}
		interp.pushLong(buffer.getLong(0));
		// Bytes past 8 move down to offset 0 and the position drops by 8, so writing 11 bytes
		// leaves 3 carried over.
		if (buffer.position() > 8) {
			buffer.putLong(0, buffer.getLong(8));
			buffer.putLong(8, 0);
			buffer.position(buffer.position() - 8);
		} else {
			buffer.position(0);
			buffer.putLong(0, 0);
		}
		pendingCount = 0;
	}
}
