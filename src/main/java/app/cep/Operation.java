/*
 * Base of the interpreter's operations: each records input and output counts, given directly or
 * taken from an Opcode, and reads the interpreter's recent id and value arrays by index through
 * the helpers below.
 */
package app.cep;

import app.opcode.Opcode;

abstract class Operation {
	final int inCount;
	final int outCount;

	/**
	 * Zero inputs, so an operation built with super(0) has a width of 1.
	 */
	Operation(int outCount) {
		this(0, outCount);
	}

	Operation(int inCount, int outCount) {
		this.inCount = inCount;
		this.outCount = outCount;
	}

	Operation(Opcode opcode) {
		this(opcode.inputs(), opcode.outputs());
	}

	abstract void execute(Interpreter interp, CostAccumulator cost);

	/**
	 * For example, 2 inputs and 1 output give 2 + 2 + 1 - 1 = 4, the index intWindow and
	 * longWindow read from.
	 */
	final int width() {
		return 2 + inCount + outCount - 1;
	}

	int[] intWindow(Interpreter interp) {
		return ints(interp, width());
	}

	int firstInt(Interpreter interp, int i) {
		return interp.recentIds(i)[0];
	}

	int secondInt(Interpreter interp, int i) {
		return interp.recentIds(i)[1];
	}

	int thirdInt(Interpreter interp, int i) {
		return interp.recentIds(i)[2];
	}

	int[] ints(Interpreter interp, int i) {
		return interp.recentIds(i);
	}

	long firstLong(Interpreter interp, int i) {
		return interp.recentVals(i)[0];
	}

	long[] longWindow(Interpreter interp) {
		return longs(interp, width());
	}

	long[] longs(Interpreter interp, int i) {
		return interp.recentVals(i);
	}
}
