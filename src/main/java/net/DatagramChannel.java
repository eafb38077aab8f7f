package net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

/**
 * A TCP connection. A channel made with a server socket listens and serves one client at a time:
 * a read waits for the next client once the last one has gone. A connecting channel closes when
 * its peer does.
 */
public class DatagramChannel {
	private final ServerSocketChannel server;
	private final ChannelListener listener;
	private volatile SocketChannel client;
	private volatile boolean open = true;

	public DatagramChannel(ServerSocketChannel server, ChannelListener listener) {
		this.server = server;
		this.listener = listener;
	}

	public DatagramChannel(SocketChannel client) {
		this(null, null);
		this.client = client;
	}

	public boolean isOpen() {
		return open;
	}

	/**
	 * One read; -1 when the peer has gone or the channel is closed.
	 */
	public int read(ByteBuffer buffer) throws IOException {
		try {
			SocketChannel peer = client;
			if (peer == null) {
				peer = client = server.accept();
				if (!open) { // accepted as the channel closed
					peer.close();
					return -1;
				}
				if (listener != null)
					listener.onOpened(peer.getRemoteAddress());
			}
			int count = peer.read(buffer);
			if (count < 0)
				closeClient(peer);
			return count;
		} catch (ClosedChannelException ex) {
			if (open)
				throw ex;
			return -1;
		}
	}

	private void closeClient(SocketChannel peer) throws IOException {
		InetSocketAddress remote = (InetSocketAddress) peer.getRemoteAddress();
		peer.close();
		client = null;
		if (server == null)
			open = false;
		else if (listener != null)
			listener.onClosed(remote);
	}

	public void send(ByteBuffer buffer) throws IOException {
		SocketChannel peer = client;
		if (peer == null)
			throw new IOException("No client connected");
		while (buffer.hasRemaining())
			peer.write(buffer);
	}

	public InetSocketAddress remoteAddress() {
		try {
			SocketChannel peer = client;
			return peer == null ? null : (InetSocketAddress) peer.getRemoteAddress();
		} catch (IOException ex) {
			return null;
		}
	}

	public InetSocketAddress boundAddress() {
		try {
			return (InetSocketAddress) (server != null ? server.getLocalAddress() : client.getLocalAddress());
		} catch (IOException ex) {
			return null;
		}
	}

	public void close() throws IOException {
		open = false;
		SocketChannel peer = client;
		if (peer != null)
			peer.close();
		if (server != null)
			server.close();
	}
}
