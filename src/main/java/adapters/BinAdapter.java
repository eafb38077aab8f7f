/*
 * Turns each datagram's raw bytes into 8-byte field values from index 2 onward and runs this
 * socket's stream with the base cost.
 */
package adapters;

import app.cep.CepAppliance;
import app.cep.CostAccumulator;
import app.dump.Buffers;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

public class BinAdapter extends SocketAdapter {
    private final int streamIndex;

    public BinAdapter(CepAppliance appliance, int id) {
        // Two fields plus the read count rounded up to whole 8-byte words: a read count of 20
        // gives 2 + 27/8 = 5 fields.
        super("bin-adapter-" + id, appliance, appliance.loggerFor(id), id, 2 + ((appliance.readCount(id) + Byte.SIZE - 1) / Byte.SIZE));
        streamIndex = appliance.readOffset(id);
    }

    @Override
    protected ByteBuffer allocBuffer() {
        int bufferSize = engine.readCount(socketId);
        // A read count of zero would give an empty buffer, so one byte is the minimum.
        if (bufferSize == 0) bufferSize = 1;
        return Buffers.allocate(bufferSize);
    }

    @Override
    protected void onMessage(InetSocketAddress sender, ByteBuffer buffer) {
        decodeFields(2, buffer);
        final CostAccumulator costAccum = engine.newCost();
        costAccum.addBaseCost();
        execute(streamIndex, costAccum);
    }
}
