/*
 * Each firing writes the current time into word 2 of the shared frame and submits the frame with a
 * fresh cost accumulator. schedule cancels any earlier schedule, then starts a fixed-rate one on
 * the appliance's scheduler. The fields set by the constructor stay as they are, while schedule
 * works from its own arguments.
 */
package app.cep;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Periodically submits its frame to a stream on the appliance scheduler.
 */
class ScheduledTask implements Runnable {
    final CepAppliance server;
    final long baseTime;
    final long interval;
    final short streamId;
    final long[] frame = new long[4];
    ScheduledFuture future = null;

    protected ScheduledTask(CepAppliance server, long baseTime, long interval, short streamId) {
        this.server = server;
        this.baseTime = baseTime;
        this.interval = interval;
        this.streamId = streamId;
    }

    public void cancel() {
        assert isScheduled();
        future.cancel(false);
    }

    final boolean isScheduled() {
        return future != null;
    }

    @Override
    public void run() {
        try {
            // The same frame is reused on every firing; only word 2 is refreshed.
            frame[2] = server.currentTime();
            server.submit(streamId, frame, false, server.newCost());
        } catch(Throwable t) {
            t.printStackTrace();
        }
    }

    public void schedule(long base, long interval) {
        if(isScheduled()) {
            cancel();
        }
        long intervalNanos;
        // This exact interval value is mapped to a period of Long.MAX_VALUE nanoseconds.
        if(interval == 36028797018963967L) {
            intervalNanos = Long.MAX_VALUE;
        } else {
            // Otherwise each unit is 5000 ns, counted from one: interval 0 gives 5000 ns and
            // interval 9 gives 50000 ns. A result of 0, which comes from interval -1, is raised to
            // 1 ns because scheduleAtFixedRate rejects a zero period.
            intervalNanos = (interval + 1) * 5000L;
            assert intervalNanos >= 0;
            if(intervalNanos == 0) {
                intervalNanos = 1;
            }
        }
        // The first run comes after one full period, not immediately.
        future = server.scheduler.scheduleAtFixedRate(this, intervalNanos, intervalNanos, TimeUnit.NANOSECONDS);
    }
}
