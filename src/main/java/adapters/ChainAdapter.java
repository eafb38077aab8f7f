package adapters;

import app.cep.ArgSpec;
import app.cep.CepAppliance;
import java.io.IOException;

/**
 * Collects the values, row by column, and the timestamp that IOCTL writes. A flush while started
 * submits one frame to the stream of each output slot: two zero words, the timestamp, then the
 * value under each input key in order.
 */
public class ChainAdapter {
    private final CepAppliance appliance;
    private final ArgSpec[][] inputKeys;
    private final int[] outputSlots;
    private final long[][] values = new long[8][64];
    private long timestamp;
    private boolean started;

    public ChainAdapter(CepAppliance appliance, int id, ArgSpec[][] inputKeys, int kind, int group, int width, int limit, boolean enabled, int... outputSlots) {
        this.appliance = appliance;
        this.inputKeys = inputKeys;
        this.outputSlots = outputSlots;
    }

    /**
     * The source is its own key.
     */
    public static long keyFor(long source) {
        return source;
    }

    public void setIntValue(int row, int column, int value) {
        values[row][column] = value;
    }

    public void setLongValue(int row, int column, long value) {
        values[row][column] = value;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
    }

    public void close() {
        started = false;
    }

    public void flush() {
        if (!started)
            return;
        int count = 0;
        for (ArgSpec[] keys : inputKeys)
            count += keys.length;
        long[] frame = new long[3 + count];
        frame[2] = timestamp;
        int i = 3;
        for (ArgSpec[] keys : inputKeys)
            for (ArgSpec key : keys)
                frame[i++] = values[key.row()][key.column()];
        try {
            for (int slot : outputSlots)
                appliance.submit(slot, frame.clone(), false, appliance.newCost());
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
