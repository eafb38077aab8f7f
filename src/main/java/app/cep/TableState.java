/*
 * Holds a table read that InitTableOp begins at startCycle and later fills in.
 */
package app.cep;

class TableState {
	final int startCycle;
	int destReg;
	long[] key;
	int tableId;

	TableState(int startCycle) {
		this.startCycle = startCycle;
	}
}
