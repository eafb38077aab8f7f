/*
 * Checks that when DatagramChannel's accept races with its own close, the client accepted at that
 * moment is closed without being reported to the listener. LateAccept wraps a real server channel,
 * closes the DatagramChannel inside accept and only then hands over the pending connection. The
 * client's unread byte lets the test see that close as a reset.
 */
package net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketOption;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.Test;

class DatagramChannelTest {
	/** Hands over a client that connected before the channel closed during the accept. */
	static class LateAccept extends ServerSocketChannel {
		final ServerSocketChannel real;
		/**
		 * Set after construction, because the DatagramChannel needs this wrapper first.
		 */
		DatagramChannel channel;

		LateAccept(ServerSocketChannel real) {
			super(real.provider());
			this.real = real;
		}

		@Override
		public SocketChannel accept() throws IOException {
			// Closing before the real accept makes the connection arrive after the channel is
			// already closed.
			channel.close();
			return real.accept();
		}

		/**
		 * These overrides return fixed values without touching the real channel.
		 */
		@Override
		public ServerSocketChannel bind(SocketAddress local, int backlog) {
			return this;
		}

		@Override
		public <T> ServerSocketChannel setOption(SocketOption<T> name, T value) {
			return this;
		}

		@Override
		public <T> T getOption(SocketOption<T> name) {
			return null;
		}

		@Override
		public Set<SocketOption<?>> supportedOptions() {
			return Set.of();
		}

		@Override
		public ServerSocket socket() {
			return null;
		}

		@Override
		public SocketAddress getLocalAddress() {
			return null;
		}

		/**
		 * Closing the wrapper does nothing; the real channel is closed by the try-with-resources
		 * block.
		 */
		@Override
		protected void implCloseSelectableChannel() {
		}

		@Override
		protected void implConfigureBlocking(boolean block) {
		}
	}

	@Test
	void clientAcceptedAsTheChannelClosesIsClosedUnreported() throws Exception {
		try (ServerSocketChannel real = ServerSocketChannel.open().bind(new InetSocketAddress("127.0.0.1", 0));
				Socket client = new Socket("127.0.0.1", ((InetSocketAddress) real.getLocalAddress()).getPort())) {
			// One byte is written so data is still unread on the server side when its socket
			// closes.
			client.getOutputStream().write(1);
			List<SocketAddress> events = new ArrayList<>();
			LateAccept server = new LateAccept(real);
			server.channel = new DatagramChannel(server, new ChannelListener() {
				@Override
				public void onOpened(SocketAddress remote) {
					events.add(remote);
				}

				@Override
				public void onClosed(SocketAddress remote) {
					events.add(remote);
				}
			});
			// Read reports end of stream because the channel closed during accept.
			assertEquals(-1, server.channel.read(ByteBuffer.allocate(8)));
			assertEquals(List.of(), events);
			// Closed with the byte unread, the connection is reset.
			client.setSoTimeout(5000);
			assertThrows(SocketException.class, () -> client.getInputStream().read());
		}
	}
}
