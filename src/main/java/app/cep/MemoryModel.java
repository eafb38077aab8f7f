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

	void ioctl(long address, long value);

	void logMessage(Journal journal);

	void activateSocket(int id);

	void scheduleTimer(int timer, long base, long interval);

	void setTimeOffset(long offset);
}
