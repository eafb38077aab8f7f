/*
 * Checks that a stream record built from raw bytes decodes its socket and target ids, and renders
 * a fixed-width dump of all ten header fields, each with its offset. Bytes are written at offsets
 * into the record, then read back both through the getters and through toString.
 */
package app.dump;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StreamRecordTest {

    @Test
    void printsFieldsAndFlags() {
        StreamRecord record = new StreamRecord(0x12);
        // Flag byte 5 sets bits 0 and 2, which the dump shows as output|wire.
        record.writeByte(0, (byte) 0b0101);
        record.writeByte(3, (byte) 7);
        // target id 0x1234, little-endian at offset 4
        record.writeByte(4, (byte) 0x34);
        record.writeByte(5, (byte) 0x12);

        assertEquals(7, record.getSocketId());
        assertEquals(0x1234, record.getTargetId());
        assertEquals("stream #12\n"
                + "  00:                flags : 00000005 (output|wire)\n"
                + "  01:        in tuple size : 00000000\n"
                + "  02:       out tuple size : 00000000\n"
                + "  03:            socket id : 00000007\n"
                + "  04:            target id : 00001234\n"
                + "  05:         next case id : 00000000\n"
                + "  06:      next sibling id : 00000000\n"
                + "  07:      pass-through id : 00000000\n"
                + "  08:      ALU-1 microcode : 00000000\n"
                + "  09:      ALU-2 microcode : 00000000\n",
                record.toString());
    }
}
