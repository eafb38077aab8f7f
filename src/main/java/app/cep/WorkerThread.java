package app.cep;

/**
 * Thread that runs the owning worker's receive loop.
 */
class WorkerThread extends Thread {
	final DatagramWorker owner;

	WorkerThread(DatagramWorker owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.pump();
	}
}
