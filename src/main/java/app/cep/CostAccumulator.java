/*
 * Keeps a running cost for one frame as a nanosecond total plus a separate count of ALU clock
 * cycles. The stage methods each add a fixed pair of charges: one in nanoseconds and one in
 * cycles. The stream methods charge cycles worked out from tuple sizes. Every amount passes
 * through CostUnit.toBase, so nanos holds base units and getNanos converts it back. fork copies
 * both totals so that a branch can keep counting on its own.
 */
package app.cep;

import app.dump.Stream;

public class CostAccumulator {
    private double nanos;
    private long aluCycles; // only ALU cycles

    CostAccumulator(double nanos) {
        this.nanos = nanos;
        this.aluCycles = 0;
    }

    private CostAccumulator(CostAccumulator other) {
        this.nanos = other.nanos;
        this.aluCycles = other.aluCycles;
    }

    public void addBaseCost() {
        addCost(176, CostUnit.NANOSECOND);
        addCost(25, CostUnit.ALU_CLOCK);
    }

    public void addSyncCost() {
        addCost(176, CostUnit.NANOSECOND);
        addCost(25, CostUnit.ALU_CLOCK);
    }

    public void addDecodeCost() {
        addCost(325, CostUnit.NANOSECOND);
        addCost(5, CostUnit.ALU_CLOCK);
    }

    public void addMemCost() {
        addCost(1100, CostUnit.NANOSECOND);
        addCost(25, CostUnit.ALU_CLOCK);
    }

    public void addExecCost() {
        addCost(500, CostUnit.NANOSECOND);
        addCost(25, CostUnit.ALU_CLOCK);
    }

    /**
     * Every charge is converted to base units and added to nanos, but only ALU_CLOCK charges also
     * add to aluCycles. So addExecCost adds 25 to aluCycles, and its 500 nanoseconds appear only
     * in nanos.
     */
    private void addCost(double cost, CostUnit units) {
        nanos += units.toBase(cost);
        if(units == CostUnit.ALU_CLOCK) {
            aluCycles += cost;
        }
    }

    public void addCycles(long cycles, Stream query) {
        addCost(cycles, CostUnit.ALU_CLOCK);
    }

    public void addOutputCost(Stream query) {
        // Charges 10 cycles plus the stream's input tuple size; a tuple size of 6 gives 16 cycles.
        addCost(10 + query.getInTupleSize(), CostUnit.ALU_CLOCK);
    }

    public void addInputCost(Stream query) {
        // Charges 2 cycles plus the output tuple size; a tuple size of 4 gives 6 cycles.
        addCost(2 + query.getOutTupleSize(), CostUnit.ALU_CLOCK);
    }

    /**
     * Both fields are primitives, so later charges to the copy leave this accumulator unchanged.
     */
    public CostAccumulator fork() {
        return new CostAccumulator(this);
    }

    public long getAluCycles() {
        return aluCycles;
    }

    public double getNanos() {
        return CostUnit.NANOSECOND.fromBase(nanos);
    }
}
