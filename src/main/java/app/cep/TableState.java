package app.cep;

class TableState {
	final int size;
	int first;
	long[] words;
	int mode;

	TableState(int size) {
		this.size = size;
	}
}
