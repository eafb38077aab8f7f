/*
 * Forwards a channel's open and close events to CepAppliance with the socket id it was created
 * for; onOpened drops the address.
 */
package app.cep;

import net.ChannelListener;
import java.net.SocketAddress;

class SocketListener implements ChannelListener {
	final int index;
	final CepAppliance owner;

	SocketListener(CepAppliance owner, int index) {
		this.owner = owner;
		this.index = index;
	}

	@Override
	public void onClosed(SocketAddress src) {
		owner.onClosed(index, src);
	}

	@Override
	public void onOpened(SocketAddress src) {
		owner.onOpened(index);
	}
}
