/*
 * Renders a stream as text: a heading with its two-digit hex id and optional name, then one line
 * per field with its id, name and value in hex. For the flag field, the names of its set bits
 * follow in brackets, joined by '|'. format creates one builder that the private helpers append
 * to.
 */
package app.dump;

import java.nio.ByteBuffer;

/**
 * Prints the fields of a stream record and the names of the flags set in its flag field.
 *
 */
public class StreamFormatter {

    private static final String FLAG_NAMES[] = {"output","order-book feed","wire","pcie"};

    public StreamFormatter() {
    }


    public static String format(Stream stream) {

        StringBuilder b = new StringBuilder(512);

        appendStream(stream, b);
        return b.toString();
    }

    /**
     * Bit i names FLAG_NAMES[i], lowest bit first; the loop stops once no bits remain or the four
     * names run out, so higher bits print nothing. Flags 0b101 give "output|wire".
     */
    private static void appendFlags(int flags, StringBuilder b) {
        int idx = 0;
        // Marks where the flag names start, so '|' goes only between names and never before the
        // first.
        int cnt = b.length();

        while (flags != 0 && idx < FLAG_NAMES.length) {

            if ((flags & 1) != 0) {

                if (b.length() > cnt)
                    b.append('|');

                b.append(FLAG_NAMES[idx]);
            }

            ++idx;
            flags = flags >> 1;
        }
    }

    private static void appendStream(Stream s, StringBuilder b) {

        b.append(String.format("stream #%02x", s.getStreamId()));

        String name = s.getName();

        if (name != null)
            b.append(": ").append(name);

        b.append('\n');

        for (Field f : s.getFields()) {

            ByteBuffer buf = s.getBuffer();

            b.append(String.format("  %02x: %20s : %08x", f.getId(), f.getName(), f.readValue(buf)));

            if (f == FieldTable.FLAGS) {

                int flags = s.getFlags();

                if (flags != 0) {
                    b.append(" (");
                    appendFlags(flags, b);
                    b.append(')');
                }
            }

            b.append("\n");
        }
    }

}
