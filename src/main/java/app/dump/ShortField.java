/*
 * A two-byte header field that always starts right after another field and is read unsigned at its
 * offset.
 */
package app.dump;

import java.nio.ByteBuffer;

class ShortField extends Field {

    ShortField(Field previous, String name) {
        super(previous, name);
    }

    @Override
    public int getSize() {
        return 2;
    }

    /**
     * Read in the buffer's own byte order.
     */
    public Short read(ByteBuffer buffer) {
        return buffer.getShort(getOffset());
    }

    @Override
    public long readValue(ByteBuffer buffer) {
        // Unsigned widening turns a stored -1 into 65535.
        return Short.toUnsignedLong(read(buffer));
    }
}
