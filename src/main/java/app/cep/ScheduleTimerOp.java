package app.cep;

import app.opcode.Opcode;

/**
 * SCHEDULE_TIMER schedules a timer in the interpreter's memory using the id and value of the
 * window.
 */
class ScheduleTimerOp extends Operation {
	ScheduleTimerOp() {
		super(Opcode.SCHEDULE_TIMER);
	}

	@Override
	void execute(Interpreter interp, CostAccumulator cost) {
		long[] values = longs(interp, 0);
		int i = (int) values[0];
		long value = values[1];
		interp.memory.write(i, 0, value);
	}
}
