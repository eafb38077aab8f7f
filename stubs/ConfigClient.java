/*
 * Stand-in for the configuring client, which this project does not have:
 * sends a schema listing to the emulator's configuration port and prints
 * what comes back.
 *
 * Run: java stubs/ConfigClient.java <port|host:port> <listing-file> [seconds]
 *
 * Listing: one record per line, "kind row offset value...", '#' starts a comment.
 * Values are decimal, negative decimal or 0x-hex, with an optional width
 * suffix :1 :2 :4 :8 (bytes, default 1), written little-endian.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class ConfigClient {
	static final List<String> KINDS = List.of("program", "registers", "controls", "states", "tables", "rows",
			"items", "stream", "routing", "tag", "group", "eop", "appliance", "timer", "end");

	public static void main(String[] args) {
		String usage = "usage: java stubs/ConfigClient.java <port|host:port> <listing-file> [seconds]";
		if (args.length < 2 || args.length > 3)
			fail(2, usage);
		int colon = args[0].lastIndexOf(':');
		String host = colon < 0 ? "localhost" : args[0].substring(0, colon);
		int port = 0;
		double seconds = 0;
		try {
			port = Integer.parseInt(args[0].substring(colon + 1));
			seconds = args.length == 3 ? Double.parseDouble(args[2]) : 0;
		} catch (NumberFormatException e) {
			fail(2, usage);
		}

		// Encode the whole listing first, so a bad line sends nothing.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		List<String> lines = List.of();
		try {
			lines = Files.readAllLines(Path.of(args[1]));
		} catch (IOException e) {
			fail(1, "cannot read " + args[1] + ": " + e);
		}
		int records = 0;
		for (int n = 0; n < lines.size(); n++) {
			String line = lines.get(n).replaceFirst("#.*", "").trim();
			if (line.isEmpty())
				continue;
			try {
				encode(line.split("\\s+"), out);
				records++;
			} catch (IllegalArgumentException e) {
				fail(1, args[1] + ": line " + (n + 1) + ": " + e.getMessage());
			}
		}

		try (Socket socket = new Socket(host, port)) {
			socket.getOutputStream().write(out.toByteArray());
			System.out.println("Sent " + records + " records.");
			InputStream in = socket.getInputStream();
			long deadline = System.currentTimeMillis() + (long) (seconds * 1000);
			byte[] buf = new byte[4096];
			while (true) {
				long left = deadline - System.currentTimeMillis();
				if (seconds > 0 && left <= 0)
					break;
				socket.setSoTimeout(seconds > 0 ? (int) Math.min(left, Integer.MAX_VALUE) : 0);
				int got = in.read(buf);
				if (got < 0)
					break;
				StringBuilder sb = new StringBuilder("received:");
				for (int i = 0; i < got; i++)
					sb.append(String.format(" %02x", buf[i]));
				System.out.println(sb);
			}
		} catch (SocketTimeoutException e) {
			// the given seconds have passed
		} catch (IOException e) {
			fail(1, host + ":" + port + ": " + e);
		}
	}

	static void fail(int code, String message) {
		System.err.println(message);
		System.exit(code);
	}

	// Header: u8 kind, u8 0, u16 row, u16 offset, u16 length; then the value bytes.
	static void encode(String[] f, ByteArrayOutputStream out) {
		if (f.length < 3)
			throw new IllegalArgumentException("expected: kind row offset value...");
		int kind = KINDS.indexOf(f[0].toLowerCase()) + 1;
		if (kind == 0)
			kind = (int) number(f[0], 1, "kind");
		ByteArrayOutputStream values = new ByteArrayOutputStream();
		for (int i = 3; i < f.length; i++) {
			String[] vw = f[i].split(":", -1);
			if (vw.length > 2 || vw.length == 2 && !vw[1].matches("[1248]"))
				throw new IllegalArgumentException("bad width in '" + f[i] + "'");
			int width = vw.length == 2 ? Integer.parseInt(vw[1]) : 1;
			put(values, number(vw[0], width, "value"), width);
		}
		if (values.size() > 0xFFFF)
			throw new IllegalArgumentException("record longer than 65535 bytes");
		put(out, kind, 1);
		put(out, 0, 1);
		put(out, number(f[1], 2, "row"), 2);
		put(out, number(f[2], 2, "offset"), 2);
		put(out, values.size(), 2);
		out.writeBytes(values.toByteArray());
	}

	// Decimal, negative decimal (values only) or 0x-hex, checked to fit in width bytes.
	static long number(String s, int width, String what) {
		long v;
		try {
			v = s.matches("0[xX][0-9a-fA-F]+") ? Long.parseUnsignedLong(s.substring(2), 16) : Long.parseLong(s);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("bad " + what + " '" + s + "'");
		}
		boolean neg = s.startsWith("-");
		if (neg && !what.equals("value") || width < 8 && (neg ? v < -(1L << (8 * width - 1)) : v >>> (8 * width) != 0))
			throw new IllegalArgumentException(what + " '" + s + "' out of range for " + width + " byte(s)");
		return v;
	}

	static void put(ByteArrayOutputStream out, long v, int width) {
		for (int i = 0; i < width; i++)
			out.write((int) (v >>> (8 * i)));
	}
}
