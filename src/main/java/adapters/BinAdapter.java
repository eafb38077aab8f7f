package adapters;

import app.cep.CepAppliance;
import app.cep.CostAccumulator;
import app.dump.Buffers;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

public class BinAdapter extends SocketAdapter {
    private final int streamIndex;

    public BinAdapter(CepAppliance appliance, int streamRef) {
        super("bin-adapter-" + streamRef, appliance, appliance.loggerFor(streamRef), streamRef, 2 + ((appliance.readCount(streamRef) + Byte.SIZE - 1) / Byte.SIZE));
        streamIndex = appliance.readOffset(streamRef);
    }

    @Override
    protected ByteBuffer allocBuffer() {
        int bufferSize = engine.readCount(port);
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
