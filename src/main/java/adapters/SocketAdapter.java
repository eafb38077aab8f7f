/*
 * Gives socket-based adapters a 12-bit socket id and opens their channel through the engine,
 * logging the bound address when there is one.
 */
package adapters;

import app.cep.CepAppliance;
import logging.Logger;
import net.DatagramChannel;
import java.io.IOException;

public abstract class SocketAdapter extends MessageAdapter {
    protected final int socketId;

    SocketAdapter(String name, CepAppliance appliance, Logger logger, int entityId, int numFields) {
        super(name, appliance, logger, numFields);
        // Keeps only the low 12 bits: entity id 4097 gives socket 1.
        socketId = (entityId & 4095);
    }

    @Override
    protected DatagramChannel openChannel() throws IOException {
        DatagramChannel channel = engine.acquireChannel(socketId, true);
        // A channel without a bound address is returned without a log line.
        if (channel.boundAddress() != null) {
            logger.info("Socket '" + socketId + "' has been opened and bound to '", channel.boundAddress(), "'");
        }
        return channel;
    }
}
