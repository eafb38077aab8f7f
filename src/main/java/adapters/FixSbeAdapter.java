/*
 * Decodes binary messages whose 4-byte header gives a block length and template id. The template
 * id and this adapter's channel select a route group. Each route item's bytes become one 8-byte
 * field value, and the group's stream then runs with the execution cost.
 */
package adapters;

import app.cep.CepAppliance;
import app.cep.CostAccumulator;
import app.cep.RouteItem;
import app.cep.RouteGroup;
import app.cep.RouteEntry;
import app.dump.Buffers;
import logging.LogLevel;
import logging.Logger;
import net.DatagramChannel;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

public class FixSbeAdapter extends SocketAdapter {
    private final int channel;
    private final ByteBuffer valueBuffer;

    public FixSbeAdapter(CepAppliance appliance, int entityId) {
        super("fixsbe-adapter-" + entityId, appliance, Logger.forLevel(LogLevel.FIX_SBE), entityId, 64);
        valueBuffer = Buffers.allocate(8);
        channel = appliance.readType(entityId);
    }

    @Override
    protected ByteBuffer allocBuffer() {
        // Room for the largest unsigned 16-bit block length plus 8 bytes.
        return Buffers.allocate(8 + 0xFFFF);
    }

    @Override
    protected void onMessage(InetSocketAddress sender, ByteBuffer buffer) {
        if (buffer.remaining() < 4) return;
        int blockLength = buffer.getShort();
        int templateId = buffer.getShort();

        // The template id is read as a signed short and masked back to 0 to 65535.
        RouteGroup template = engine.routing.find(templateId & 0xFFFF, channel);
        // An unknown template or a body shorter than the template drops the message without
        // logging.
        if (template == null) return;
        if (buffer.remaining() < template.length) return;

        int blockStart = buffer.position();

        assert blockLength + 4 == template.length;

        // Copy each field's bytes into a zeroed 8-byte value before storing it.
        for (RouteEntry entry : template.routes) {
            for (RouteItem field : entry.items) {
                // Zeroing first leaves every byte past the field's size at zero, so a 2-byte field
                // keeps only its own bytes.
                valueBuffer.putLong(0, 0);
                int fieldStart = blockStart + field.offset;
                for (int i = 0; i < field.size; i++) {
                    valueBuffer.put(i, buffer.get(fieldStart + i));
                }
                // Each entry reserves four field slots: fieldBase 3 with index 1 stores into field
                // 13.
                setField((entry.fieldBase * 4) + field.index, valueBuffer.getLong(0));
            }
            // Entries are laid end to end, so the next entry's fields are offset from the end of
            // this one.
            blockStart += entry.length;
        }

        assert blockStart == 8 + blockLength;

        CostAccumulator costAccum = engine.newCost();
        costAccum.addExecCost();
        execute(template.streamIndex, costAccum);
    }

    @Override
    protected void drain(DatagramChannel channel, ByteBuffer buffer) throws IOException {
        // The header's block length gives the message's size.
        fillMessage(channel, buffer, 4, 0);
    }
}
