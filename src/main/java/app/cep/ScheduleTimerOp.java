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
		interp.memory.scheduleTimer((int) values[0], 0, values[1]);
	}
}
