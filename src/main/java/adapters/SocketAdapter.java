package adapters;

import app.cep.CepAppliance;
import logging.Logger;
import net.DatagramChannel;
import java.io.IOException;

public abstract class SocketAdapter extends MessageAdapter {
    protected final int port;

    SocketAdapter(String name, CepAppliance appliance, Logger logger, int entityId, int numFields) {
        super(name, appliance, logger, numFields);
        port = (entityId & 4095);
    }

    @Override
    protected DatagramChannel openChannel() throws IOException {
        try {
            DatagramChannel addr = engine.acquireChannel(port, true);
            if (addr.boundAddress() != null) {
                logger.info("Socket '" + port + "' has been opened and bound to '", addr.boundAddress(), "'");
            }
            return addr;
        } catch (IOException exception) {
            throw exception;
        }
    }
}
