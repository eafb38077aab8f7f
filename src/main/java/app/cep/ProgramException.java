package app.cep;

/**
 * A run that failed, with the cycle, the word offset from the entry point and the word.
 */
class ProgramException extends Exception {
	ProgramException(Throwable cause, int cycle, int offset, long word) {
		super(String.format("Program failed at cycle %d, word %d (%016x): %s", cycle, offset, word, cause), cause);
	}
}
