package app.cep;

import net.DatagramChannel;
import logging.Logger;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

/**
 * A DatagramWorker receives data from a channel on its own worker thread and hands each non-empty
 * buffer to {@link #handleMessage(InetSocketAddress)}.
 * <p>
 * When the receive loop ends the channel is closed and the buffer released.
 */
public abstract class DatagramWorker {
	protected final CepAppliance engine;
	protected DatagramChannel channel;
	protected ByteBuffer buffer;
	private final Thread worker;
	public final Logger logger;

	protected DatagramWorker(String name, CepAppliance engine, Logger logger) {
		this.engine = engine;
		this.logger = logger;
		worker = new WorkerThread(this, name);
	}

	protected boolean closeChannel() {
		if (channel != null && channel.isOpen()) {
			try {
				channel.close();
				channel = null;
			} catch (IOException e) {
			}
			return true;
		} else
			return false;
	}

	/**
	 * Creates the buffer that received data is read into.
	 */
	protected abstract ByteBuffer allocBuffer();

	Logger getLogger() {
		return logger;
	}

	/*
	 * Called with the sender's address whenever the buffer holds received data.
	 */
	protected abstract void handleMessage(InetSocketAddress addr);

	/**
	 * @return <code>true</code> if the worker thread is running, <code>false</code> otherwise.
	 */
	public boolean isRunning() {
		return worker.isAlive();
	}

	public void awaitStop() throws InterruptedException {
		worker.join();
	}

	/**
	 * Opens the channel this worker reads from.
	 */
	protected abstract DatagramChannel openChannel() throws IOException;

	protected void drain(DatagramChannel channel, ByteBuffer buffer) throws IOException {
		if (channel.isOpen()) {
			do {
				channel.read(buffer);
			} while (channel.isOpen() && buffer.hasRemaining());
		}
	}

	/**
	 * Reads a header of the given size, then the rest of a message of 8 bytes plus the u16 length
	 * at lengthAt; it stops short when the peer goes.
	 */
	protected static void fillMessage(DatagramChannel channel, ByteBuffer buffer, int header, int lengthAt) throws IOException {
		buffer.limit(header);
		fill(channel, buffer);
		if (!buffer.hasRemaining()) {
			buffer.limit(8 + (buffer.getShort(lengthAt) & 0xFFFF));
			fill(channel, buffer);
		}
	}

	private static void fill(DatagramChannel channel, ByteBuffer buffer) throws IOException {
		while (channel.isOpen() && buffer.hasRemaining() && channel.read(buffer) >= 0)
			;
	}

	/**
	 * This is the main worker loop.  It opens the channel (up to three attempts), wakes the starting
	 * thread and then receives data until interrupted or the channel is closed.
	 */
	void pump() {
		assert channel == null;
		try {
			try {
				for (int attempts = 0;;) {
					try {
						channel = openChannel();
						break;
					} catch (IOException e) {
						logger.warn(e, "Failed to open channel for adapter " + worker.getName());
						if (++attempts == 3) {
							logger.error(e, "Failed to open channel for adapter " + worker.getName() + " after 3 attempts");
							return;
						}
						try {
							Thread.sleep(100);
						} catch (InterruptedException e2) {
						}
					}
				}
			} finally {
				synchronized (worker) {
					worker.notify();
				}
			}
			if (buffer == null)
				buffer = allocBuffer();
			DatagramChannel channel = this.channel;
			assert channel != null;
			// quit on interrupt
			while (!worker.isInterrupted() && channel.isOpen()) {
				InetSocketAddress addr = channel.remoteAddress();
				try {
					drain(channel, buffer);
				} catch (IOException e) {
					logger.error(e, "Failed to receive data from '", addr, "'");
					break;
				}
				buffer.flip();
				if (buffer.hasRemaining()) {
					handleMessage(addr);
				}
				buffer.clear();
			}
		} finally {
			closeChannel();
			buffer = null;
		}
	}

	/**
	 * Start the worker thread and wait for it to be ready to process data.
	 */
	public void startAndWait() {
		synchronized (worker) {
			worker.start();
			try {
				worker.wait();
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Close the channel and interrupt the worker thread if it is running. A worker that stops itself,
	 * from a stream it routes, is not interrupted: its next write to another socket would close that.
	 */
	public void stop() {
		closeChannel();
		if (isRunning() && Thread.currentThread() != worker) {
			worker.interrupt();
		}
	}
}
