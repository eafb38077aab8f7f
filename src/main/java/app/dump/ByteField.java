/*
 * A one-byte header field. It is read at its fixed offset without moving the buffer's position.
 */
package app.dump;

import java.nio.ByteBuffer;

class ByteField extends Field {

    /**
     * A field at a fixed offset takes id 0.
     */
    ByteField(int offset, String name) {
        super(0, offset, name);
    }

    ByteField(Field previous, String name) {
        super(previous, name);
    }

    @Override
    public int getSize() {
        return 1;
    }

    public Byte read(ByteBuffer buffer) {
        return buffer.get(getOffset());
    }

    @Override
    public long readValue(ByteBuffer buffer) {
        // Widened as unsigned, so a stored 0xFF gives 255 rather than -1.
        return Byte.toUnsignedLong(read(buffer));
    }
}
