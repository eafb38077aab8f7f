package app.dump;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import net.ChannelListener;
import net.DatagramChannel;

/**
 * Buffers and channels as the appliance uses them: little-endian, ASCII text, TCP.
 */
public class Buffers {
	public static final ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;
	public static final Charset charset = StandardCharsets.US_ASCII;

	public static ByteBuffer allocate(int size) {
		return ByteBuffer.allocate(size).order(byteOrder);
	}

	/**
	 * With no address the channel listens on the port; with one it connects there.
	 */
	public static DatagramChannel open(int port, InetSocketAddress addr, ChannelListener listener) throws IOException {
		if (addr != null)
			return new DatagramChannel(SocketChannel.open(addr));
		ServerSocketChannel server = ServerSocketChannel.open();
		server.bind(new InetSocketAddress(port));
		return new DatagramChannel(server, listener);
	}

	public static DatagramChannel open(int port, InetSocketAddress addr) throws IOException {
		return open(port, addr, null);
	}
}
