package app.dump;

import java.nio.ByteBuffer;

/**
 * A field of the stream header, at a fixed offset in the header buffer.
 */
public abstract class Field {

    private final int id;
    private final int offset;
    private final String name;

    Field(int id, int offset, String name) {
        this.id = id;
        this.offset = offset;
        this.name = name;
    }

    /**
     * Starts right after previous and takes the next id.
     */
    Field(Field previous, String name) {
        this(previous.id + 1, previous.offset + previous.getSize(), name);
    }

    public int getId() {
        return id;
    }

    public int getOffset() {
        return offset;
    }

    public String getName() {
        return name;
    }

    /**
     * The bit of this field in StreamRecord.FIELD_MASK.
     */
    public int getBit() {
        return id;
    }

    public abstract int getSize();

    /**
     * The unsigned value of the field. The buffer's position does not move.
     */
    public abstract long readValue(ByteBuffer buffer);
}
