/*
 * Holds the field vector that adapters fill from each datagram and submits it to the engine.
 * handleMessage logs the datagram and calls the subclass's onMessage under the engine's lock.
 * onMessage stores values through decodeFields or setField and calls execute, which passes the
 * whole vector to the engine.
 */
package adapters;

import app.cep.CepAppliance;
import app.cep.CostAccumulator;
import app.cep.DatagramWorker;
import app.dump.Buffers;
import logging.Logger;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;

public abstract class MessageAdapter extends DatagramWorker {
    final long[] fieldValues;
    /**
     * Scratch buffer in the shared byte order, used to widen a tail shorter than 8 bytes into one
     * value.
     */
    final ByteBuffer longBuffer = ByteBuffer.allocate(8).order(Buffers.byteOrder);

    protected MessageAdapter(String name, CepAppliance appliance, Logger logger, int numFields) {
        super(name, appliance, logger);
        this.fieldValues = new long[numFields];
    }

    protected void execute(int streamIndex, CostAccumulator costAccumulator) {
        executeStream(streamIndex, costAccumulator, fieldValues);
    }

    private final void executeStream(int streamIndex, CostAccumulator costAccumulator, long[] invec) {
        try {
            engine.submit(streamIndex, invec, false, costAccumulator);
        } catch (Throwable e) {
            logger.error(e, "Failed to execute stream #" + Integer.toHexString(streamIndex));
        }
    }

    @Override
    protected final void handleMessage(InetSocketAddress sender) {
        logger.traceData(buffer, "INCOMING (from %s to %s)", sender, channel.boundAddress());
        // Holding the engine's monitor keeps the decoding and submission of one message from
        // interleaving with other code locking the same engine.
        synchronized (engine) {
            onMessage(sender, buffer);
        }
    }

    protected abstract void onMessage(InetSocketAddress sender, ByteBuffer buffer);

    // Reads the buffer as consecutive 8-byte values; a short tail is zero-padded.
    protected void decodeFields(int fieldCount, ByteBuffer buffer) {
        // Indices 0 and 1 are never written here; callers start at 2 or above.
        assert fieldCount >= 2;

        while (buffer.hasRemaining()) {
            // Values beyond the vector's end are dropped after one warning.
            if (fieldCount >= fieldValues.length) {
                logger.warn("Data received from ", channel.remoteAddress(), " at ", channel.boundAddress(), " is too long: ", fieldCount);
                break;
            }

            int remain = buffer.remaining();

            // With 3 bytes left they fill positions 0 to 2, positions 3 to 7 are zeroed, and one
            // long is read from the start.
            if (remain < longBuffer.limit()) {
                longBuffer.clear();
                buffer.get(longBuffer.array(), 0, remain);
                Arrays.fill(longBuffer.array(), remain, longBuffer.limit(), (byte) 0);
                setField(fieldCount, longBuffer.getLong());
            } else {
                setField(fieldCount, buffer.getLong());
            }

            fieldCount += 1;
        }
    }

    protected void setField(int index, long value) {
        fieldValues[index] = value;
    }
}
