package app.cep;

import data.Journal;
import app.opcode.Opcode;

/**
 * LOG_MESSAGE appends two values to a journal.  Unless the next opcode is 75, the journal is handed
 * to the interpreter's memory and reset; otherwise it is padded with zeros.
 */
class LogOp extends Operation {
	private final Journal journal;
	private final long[] zeros = { 0, 0 };

	public LogOp() {
		super(Opcode.LOG_MESSAGE);
		journal = new Journal(128);
	}

	@Override
	void execute(Interpreter interp, CostAccumulator cost) {
		long[] values = longs(interp, 0);
		journal.append(values, 0, 2);
		if (interp.nextOpcode() != 75) {
			interp.memory.logMessage(journal);
			journal.reset();
		} else
			journal.write(zeros);
	}
}
