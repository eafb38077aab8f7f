/*
 * Keeps one Logger per LogLevel in a shared EnumMap, created on first request and reused
 * afterwards. Every line starts with the level name and a kind tag, then the parts appended in
 * order through their string form, then ": " and the throwable when one is given. The data methods
 * print the bytes between the buffer's position and limit as hex.
 */
package logging;

import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.util.EnumMap;
import java.util.Map;

/**
 * One logger per level. A message is its parts joined; warnings and errors go to stderr.
 */
public class Logger {
	/**
	 * EnumMap is not thread-safe, so every access goes through the synchronized forLevel.
	 */
	private static final Map<LogLevel, Logger> loggers = new EnumMap<LogLevel, Logger>(LogLevel.class);
	private final LogLevel level;

	private Logger(LogLevel level) {
		this.level = level;
	}

	/**
	 * Synchronized so two threads asking for the same level at once get the same instance.
	 */
	public static synchronized Logger forLevel(LogLevel level) {
		return loggers.computeIfAbsent(level, Logger::new);
	}

	public void log(Object... parts) {
		print(System.out, "", null, parts);
	}

	public void log(Throwable ex, Object... parts) {
		print(System.out, "", ex, parts);
	}

	public void debug(Object... parts) {
		print(System.out, "DEBUG ", null, parts);
	}

	public void info(Object... parts) {
		print(System.out, "INFO ", null, parts);
	}

	public void warn(Object... parts) {
		print(System.err, "WARN ", null, parts);
	}

	public void warn(Throwable ex, Object... parts) {
		print(System.err, "WARN ", ex, parts);
	}

	public void error(Object... parts) {
		print(System.err, "ERROR ", null, parts);
	}

	public void error(Throwable ex, Object... parts) {
		print(System.err, "ERROR ", ex, parts);
	}

	/**
	 * Prints the formatted header and the buffer's remaining bytes in hex; the position stays.
	 */
	public void traceData(ByteBuffer data, String format, Object... args) {
		System.out.println(level + " TRACE " + String.format(format, args) + ": " + hex(data));
	}

	public void warnData(ByteBuffer data, String format, Object... args) {
		System.err.println(level + " WARN " + String.format(format, args) + ": " + hex(data));
	}

	private static String hex(ByteBuffer data) {
		StringBuilder b = new StringBuilder();
		// Absolute get(i) leaves the position unchanged; %02x prints a negative byte such as -1 as
		// "ff", so each byte takes two characters.
		for (int i = data.position(); i < data.limit(); i++)
			b.append(String.format("%02x", data.get(i)));
		return b.toString();
	}

	private void print(PrintStream out, String kind, Throwable ex, Object... parts) {
		// For example level FIX with kind "WARN " starts the line "FIX WARN "; plain log gives
		// "FIX " with nothing after it.
		StringBuilder b = new StringBuilder(level + " " + kind);
		for (Object part : parts)
			b.append(part);
		// A null throwable adds nothing, not even the ": ".
		if (ex != null)
			b.append(": ").append(ex);
		out.println(b);
	}
}
