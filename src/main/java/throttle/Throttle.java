package throttle;

import java.util.concurrent.Semaphore;

/**
 * One permit: acquire takes it if free, release gives it back.
 */
public class Throttle {
	private static final Semaphore permit = new Semaphore(1);

	public static void acquire() {
		permit.tryAcquire();
	}

	public static void release() {
		if (permit.availablePermits() == 0)
			permit.release();
	}
}
