/*
 * Decodes FIX messages from datagrams into the field vector and submits one stream for each
 * recognized message. FixParser walks the buffer and calls back into this listener. onReset clears
 * state, and handleField first turns the message type into messageTag. handleField then places
 * each known tag's value at its configured field index, shifted for repeating groups, and
 * onMessageEnd picks the stream from the engine's tables. messageTag, accumulated and seen carry
 * state between these callbacks within one message.
 */
package adapters;

import app.cep.CepAppliance;
import app.cep.CostAccumulator;
import app.cep.TagDescriptor;
import app.dump.Buffers;
import fix.FixListener;
import fix.FixParser;
import logging.LogLevel;
import logging.Logger;
import net.DatagramChannel;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class FixAdapter extends SocketAdapter implements FixListener {
    private final FixParser parser;
    private final int channel;
    private int messageTag;
    private int kept; // bytes of an unfinished message at the buffer's start

    /**
     * Indexed by repeating group (three at most): accumulated is the field-index offset of the
     * current repetition, and seen tells whether the group's counter tag has appeared since the
     * group was reset.
     */
    private final int[] accumulated;
    private final boolean[] seen;

    public FixAdapter(CepAppliance appliance, int entityId) {
        super("fix-adapter-" + entityId, appliance, Logger.forLevel(LogLevel.FIX), entityId, 64);

        parser = new FixParser(Buffers.byteOrder, this);
        messageTag = 0;

        accumulated = new int[3];
        seen = new boolean[3];

        channel = appliance.readType(entityId);
    }

    @Override
    protected ByteBuffer allocBuffer() {
        return Buffers.allocate(8192);
    }

    @Override
    public void handleField(int tagId, ByteBuffer value) {
        if (tagId == FixParser.MSG_TYPE) {
            // Message type: one character, or two characters packed into a 10-bit index.
            int idx = 0;
            switch (value.remaining()) {
                case 1:
                    idx = value.get(0);
                    break;
                case 2:
                    // Only the low 5 bits of each character count: "AE" gives (1 << 5) | 5 = 37.
                    idx = (value.get(0) & 31) << 5;
                    idx |= value.get(1) & 31;
                    break;
                default:
                    assert false;
                    break;
            }
            // A zero entry means the type is not configured for this channel. Later fields of the
            // message are then skipped and onMessageEnd submits nothing.
            messageTag = engine.rows[channel][idx];
            if (messageTag == 0) {
                StringBuilder msgType = new StringBuilder(2);
                msgType.append((char) value.get(0));
                if (value.remaining() > 1) {
                    msgType.append((char) value.get(1));
                }
                logger.error("Unexpected FIX message <", msgType, ">");
            }
        } else {
            if (messageTag > 0) {
                // The key holds the tag id from bit 20 up and the message tag below it, so the
                // same tag can map differently per message type.
                TagDescriptor tag = engine.idMap.get((tagId << 20) | messageTag);
                if (tag != null) {
                    int offset = tag.address;

                    // The low three bits of groupFlags mark the tag that opens a group; trailing
                    // zeros give its index, or 3 when none is set, so groupFlags 0b100 selects
                    // group 2. Opening resets that group's offset to zero.
                    int group = Integer.numberOfTrailingZeros(tag.groupFlags & 7);

                    if (group < 3) {
                        assert (1 << group) == (tag.groupFlags & 7);
                        accumulated[group] = 0;
                        seen[group] = false;
                    } else {
                        // Otherwise the counter bits mark the tag that starts each repetition. The
                        // first occurrence only sets seen, and each later one adds the stride:
                        // with stride 4 the third occurrence sits at offset 8.
                        group = Integer.numberOfTrailingZeros(tag.counterFlags & 7);
                        if (group < 3) {
                            assert (1 << group) == (tag.counterFlags & 7);
                            if (seen[group]) {
                                accumulated[group] += tag.groupStride(group);
                            } else {
                                seen[group] = true;
                            }
                        }
                    }

                    // Add the running offsets of the repeating groups this field belongs to.
                    int memberships = (tag.groupFlags & 0x70) >> 4;
                    // Bits 4 to 6 of groupFlags list the groups the field belongs to, bit 4 being
                    // group 0: 0x50 gives 0b101, adding the offsets of groups 0 and 2.
                    int i = 0;
                    while (memberships > 0) {
                        if ((memberships & 1) != 0) {
                            // Past the group's limit the repetition has no room in the field
                            // vector, so the value is dropped.
                            if (accumulated[i] > tag.groupLimit(i)) {
                                return;
                            }
                            offset += accumulated[i];
                        }
                        memberships >>= 1;
                        i += 1;
                    }

                    decodeFields(offset, value);
                }
            }
        }
    }

    @Override
    protected void onMessage(InetSocketAddress sender, ByteBuffer buffer) {
        // The position where parsing stopped marks the unfinished tail. Its length is kept, and
        // compact moves it to the buffer's start so drain can append after it.
        buffer.position(parser.parse(buffer));
        kept = buffer.remaining();
        buffer.compact();
    }

    @Override
    public void onInvalidChecksum(int expected, int actual) {
        logger.debug("Invalid checksum ", actual, " (expected ", expected, ")");
    }

    @Override
    public void onInvalidPosition(int tagId, int index, int expectedIndex) {
        logger.debug("Invalid position of field <", Integer.toHexString(tagId), ">");
    }

    @Override
    public void onInvalidMessage(ByteBuffer buffer) {
        logger.warnData(buffer, "Invalid message");
    }

    @Override
    public void onReset(ByteBuffer buffer) {
        // Clears every field and the message type, so values from one message never reach the next
        // message's stream.
        Arrays.fill(fieldValues, 0);
        messageTag = 0;
    }

    @Override
    public void onMessageEnd(ByteBuffer buffer) {
        if (messageTag > 0) {
            // The column packs the message tag's low 5 bits above the channel's low 4 bits: tag 3
            // on channel 2 gives (3 << 4) | 2 = 50.
            int column = (messageTag & 31) << 4;
            column |= channel & 15;

            byte msgBits = engine.tables[4][column];

            assert msgBits > 0;
            assert msgBits <= 64;

            // 15-bit stream index stored little-endian in tables 2 and 3.
            int streamIndex = engine.tables[2][column] & 0xff;
            streamIndex |= (engine.tables[3][column] & 0xff) << 8;

            // Drops the top bit of the 16-bit value, leaving 15 bits.
            streamIndex &= Short.MAX_VALUE;

            assert streamIndex != 0;

            CostAccumulator costAccum = engine.newCost();
            costAccum.addMemCost();
            execute(streamIndex, costAccum);
        }
    }

    @Override
    protected void drain(DatagramChannel channel, ByteBuffer buffer) throws IOException {
        // Reading resumes after the kept tail so the unfinished message continues with the new
        // bytes; kept is zeroed until onMessage sets it again.
        buffer.position(kept);
        kept = 0;
        if (channel.read(buffer) < 0)
            buffer.clear(); // a message cut off by its peer is dropped
    }
}
