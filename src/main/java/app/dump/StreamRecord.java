/*
 * Keeps one stream record in a buffer from Buffers.allocate(32) and reads each header field
 * through the FieldTable constants. Byte fields are narrowed to signed byte and short fields to
 * signed short before widening to int. Bytes are written only through writeByte, and getBuffer
 * hands out read-only views. toString renders the record with StreamFormatter.
 */
package app.dump;

import java.nio.ByteBuffer;

/**
 * Represents a single stream record.
 *
 */
public class StreamRecord implements Stream {

    private static ShortField[] ALU_FIELDS = {FieldTable.ALU1_MICROCODE, FieldTable.ALU2_MICROCODE};

    /**
     * One bit per id-valued field (target, next case, next sibling, pass-through), each at the
     * position its getBit reports.
     */
    static final long FIELD_MASK =
        (1 << FieldTable.TARGET_ID.getBit()) |
        (1 << FieldTable.NEXT_CASE_ID.getBit()) |
        (1 << FieldTable.NEXT_SIBLING_ID.getBit()) |
        (1 << FieldTable.PASS_THROUGH_ID.getBit());

    private final int streamId;
    private final String name;
    private final ByteBuffer buffer;
    /**
     * The public constructor passes null here, so only the private constructor can set it.
     */
    private final Boolean enabled;


    private static ByteBuffer allocBuffer() {
        return Buffers.allocate(32);
    }


    public StreamRecord(int streamId) {
        this(streamId, null, null, allocBuffer());
    }


    private StreamRecord(int streamId, String name, Boolean enabled, ByteBuffer buffer) {
        this.streamId = streamId;
        this.name = name;
        this.enabled = enabled;
        this.buffer = buffer;
    }


    @Override
    public ByteBuffer getBuffer() {
        // A read-only view starts big-endian whatever the source's order, so the order is copied
        // to keep multi-byte fields reading as they do through buffer.
        ByteBuffer buf = buffer.asReadOnlyBuffer();
        buf.order(buffer.order());
        return buf;
    }


    @Override
    public Field[] getFields() {
        return FieldTable.ALL_FIELDS;
    }


    @Override
    public boolean hasFlag(int flagId) {
        // flagId must be below eight times the flag field's size; the check runs only when
        // assertions are enabled.
        assert flagId < 8*FieldTable.FLAGS.getSize();
        return (getFlags() & (1 << flagId)) != 0;
    }


    @Override
    public int getFlags() {
        // byteValue sign-extends, so a stored 0x80 returns -128; bit tests in hasFlag still hold
        // because the low eight bits are kept.
        return FieldTable.FLAGS.read(buffer).byteValue();
    }

    @Override
    public int getInTupleSize() {
        return FieldTable.IN_TUPLE_SIZE.read(buffer).byteValue();
    }


    @Override
    public int getAluMicrocode(int idx) {
        // Index 0 reads ALU-1 and 1 reads ALU-2; any other index throws
        // ArrayIndexOutOfBoundsException.
        return ALU_FIELDS[idx].read(buffer).shortValue();
    }


    @Override
    public String getName() {
        return name;
    }


    @Override
    public int getOutTupleSize() {
        return FieldTable.OUT_TUPLE_SIZE.read(buffer).byteValue();
    }


    @Override
    public int getSocketId() {
        return FieldTable.SOCKET_ID.read(buffer).byteValue();
    }


    @Override
    public int getStreamId() {
        return streamId;
    }

    @Override
    public int getNextCaseId() {
        return FieldTable.NEXT_CASE_ID.read(buffer).shortValue();
    }


    @Override
    public int getPassThroughId() {
        return FieldTable.PASS_THROUGH_ID.read(buffer).shortValue();
    }


    @Override
    public int getNextSiblingId() {
        return FieldTable.NEXT_SIBLING_ID.read(buffer).shortValue();
    }


    @Override
    public int getTargetId() {
        return FieldTable.TARGET_ID.read(buffer).shortValue();
    }


    /**
     * Absolute put, so the buffer position does not move; an idx outside the buffer's limit throws
     * IndexOutOfBoundsException.
     */
    public void writeByte(int idx, byte value) {
        this.buffer.put(idx, value);
    }


    public String toString() {
        return StreamFormatter.format(this);
    }

}
