package app.cep;

import encoding.Codec;

/**
 * Starts a pending table when the current opcode is 10 and fills in its words once an opcode
 * other than 10 or 11 follows.
 */
class InitTableOp extends Operation {
	InitTableOp() {
		super(0);
	}

	@Override
	void execute(Interpreter interp, CostAccumulator cost) {
		if (interp.opcode() == 10) {
			assert interp.pendingRead == null;
			interp.pendingRead = new TableState(interp.cycle);
			interp.pendingRead.tableId = Codec.modeOf(interp.nextWord);
		}
		switch (interp.nextOpcode()) {
		case 10:
		case 11:
			break;
		default: // ... a subsequent opcode means everything is loaded
			assert interp.pendingRead != null;
			int base = interp.cycle - interp.pendingRead.startCycle;
			int len = base * 2 + 1;
			long[] words = new long[len];
			int idx = 1;
			for (int step = 1; idx < len; ++step, idx += 2) {
				long[] pair = longs(interp, base - step);
				words[idx] = pair[0];
				words[idx + 1] = pair[1];
			}
			words[0] = longs(interp, base)[1];
			interp.pendingRead.destReg = thirdInt(interp, base);
			interp.pendingRead.key = words;
			break;
		}
	}
}
