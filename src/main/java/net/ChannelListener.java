package net;

import java.net.SocketAddress;

/**
 * Told when a listening channel's client connects and when it goes.
 */
public interface ChannelListener {
	void onOpened(SocketAddress remote);

	void onClosed(SocketAddress remote);
}
