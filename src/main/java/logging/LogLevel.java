package logging;

/**
 * The log each logger writes under; the name prefixes every line.
 */
public enum LogLevel {
	DEFAULT, PORT, ERROR, INFO, FIX, FIX_SBE
}
