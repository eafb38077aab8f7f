package app.cep;

import data.Journal;

/**
 * What a running program reaches outside its registers.
 */
interface MemoryModel {
	void closeSession(int id);

	ProbeTable getTable(int id);

	long[] getMemory();

	/**
	 * Decimal places of a money value.
	 */
	int getMoneyScale();

	long currentTime();

	void dispatch(long off, long code);

	void logMessage(Journal journal);

	void resumeStream(int id);

	void write(int off, long sleep, long code);

	void setTimeOffset(long offset);
}
