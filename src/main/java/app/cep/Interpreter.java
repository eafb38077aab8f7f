/*
 * Runs a compiled word program as a pipeline that steps one cycle at a time. Each cycle it fetches
 * a word and writes back any result due in that cycle. It ends the run if a branch was scheduled,
 * records the operand values, updates a two-bit scoreboard and calls the handler for the opcode
 * from a static table. Handlers push their results into a per-opcode timeline at least two cycles
 * ahead. An ordinary word with opcode 64, 65 or 66 schedules the end of the run for the next
 * cycle, and branchTaken keeps that opcode for the caller.
 */
package app.cep;

import bits.SlotSet;
import app.dump.Buffers;
import encoding.Codec;
import layout.Section;
import ops.Condition;
import app.opcode.Opcode;
import timing.Clock;

import java.nio.ByteBuffer;

/**
 * The interpreter state is kept in arrays that are indexed by the cycle count modulo their length.
 */
public class Interpreter {
    /**
     * Memory interface.
     */
    final MemoryModel memory;

    /**
     * Register file interface.
     */
    final RegisterFile regFile;

    /**
     * Number of cycles executed in the current run.
     */
    int cycle;

    /**
     * Number of entries in the operand history.
     */
    private static final int HISTORY_BUCKETS = 0x400;

    /**
     * Moves forward one word per cycle, plus any delay taken at the start of a cycle.
     */
    private int baseIndex; // index of the current instruction word

    /**
     * Results waiting to be written back, per opcode and cycle.
     */
    private final long[][] timeline = new long[0x80][1026];

    // Scratch buffer used by longToString().
    private final ByteBuffer scratch = Buffers.allocate(Long.BYTES);

    /**
     * Operand register ids and values per cycle.
     */
    private final int[][] historyIds = new int[HISTORY_BUCKETS][3];
    /**
     * Filled each cycle at cycle % HISTORY_BUCKETS, so recentVals and recentIds can read operands
     * from up to 1023 cycles back.
     */
    private final long[][] historyVals = new long[HISTORY_BUCKETS][3];
    /**
     * A two-entry ring of extra words to skip. advanceScoreboard sets the entry for the next
     * cycle, and takeDelay consumes it once.
     */
    private final int[] delayTicks = new int[2];
    /**
     * Indexed by cycle parity. reserveSlot marks the bit for the next cycle, and releaseSlot or
     * resolveBusy clears the bit for the current one.
     */
    private final SlotSet scoreboard = new SlotSet(1);

    /**
     * Has the same length as timeline's second dimension, so both arrays are indexed with the same
     * modulo.
     */
    private final int[] slotUsed = new int[1026]; // opcode whose result is due at each cycle, 0 if none

    /**
     * Current instruction word.
     */
    private long curWord;
    /**
     * Holds the word after the current one, or 0 at the end of the program; nextOpcode decodes it.
     */
    long nextWord;
    /**
     * Set to the current word at the end of each iteration.
     */
    long prevWord;

    /**
     * Terminating opcode scheduled for the following cycles.
     */
    private final int[] pendingBranch = new int[2];

    int pendingDepth;
    boolean hasPending;

    /**
     * Opcode representing whether and which branch was taken.
     */
    int branchTaken;

    int opsRetired;

    final int[][] tableRefs = new int[0x100][];
    int[] currentRefs;
    int lastIdx = -1;

    /**
     * Holds the table index of the last completed read, or -1 before any read.
     */
    long lastSlot = -1;
    /**
     * Holds a read waiting to finish; completePendingRead consumes it and sets it back to null.
     */
    TableState pendingRead;
    int lastLoaded = -1;

    private boolean waitingMem;
    final String[] nameCache = new String[0x100];

    /**
     * Conditions compare the difference pending[0] - pending[1], so its sign picks the case.
     */
    private static double doubleDiff(long[] pending) { return Double.longBitsToDouble(pending[0]) - Double.longBitsToDouble(pending[1]); }

    private static float floatDiff(long[] pending) { return Float.intBitsToFloat((int) pending[0]) - Float.intBitsToFloat((int) pending[1]); }

    private static long longDiff(long[] pending) { return pending[0] - pending[1]; }

    public Interpreter(RegisterFile regFile, MemoryModel memory) {
        this.regFile = regFile;
        this.memory = memory;
    }

    /**
     * {@link ops.Condition conditional} logic for doubles.
     *
     * @return if the conditional passed
     */
    private boolean checkDoubleCond(long[] pending, int condition) {
        // A zero difference passes EQ and LTE, a negative one passes LT, LTE and NEQ, and a
        // positive one passes only NEQ. For 2.0 against 3.0 the difference is -1.0, so LT holds. A
        // NaN difference fails both tests and reaches the last branch.
        final double d = doubleDiff(pending);
        if(d == 0) {
            return condition == Condition.EQ_DBL.code() || condition == Condition.LTE_DBL.code();
        } else if(d < 0) {
            return condition == Condition.LT_DBL.code() || condition == Condition.LTE_DBL.code() || condition == Condition.NEQ_DBL.code();
        } else {
            return condition == Condition.NEQ_DBL.code();
        }
    }

    private boolean checkLongCond(long[] pending, int condition) {
        // The subtraction can wrap: Long.MIN_VALUE minus 1 is positive, so only NEQ passes even
        // though the first operand is smaller.
        final long l = longDiff(pending);
        if(l == 0) {
            return condition == Condition.EQ_INT64.code() || condition == Condition.LTE_INT64.code();
        }
        if(l < 0) {
            return condition == Condition.LT_INT64.code() || condition == Condition.LTE_INT64.code() || condition == Condition.NEQ_INT64.code();
        } else {
            return condition == Condition.NEQ_INT64.code();
        }
    }

    private int currentCondition() { return Codec.condition(curWord); }

    /**
     * Common control characters become backslash escapes and any other character below 0x20
     * becomes '.'. For example, a tab followed by character 1 becomes "\t.".
     */
    String escapeString(String str) {
        final StringBuilder builder = new StringBuilder(str.length() * 2);
        for(int i = 0; i < str.length(); ++i) {
            char ch = str.charAt(i);
            switch(ch) {
                case '\n':
                    builder.append("\\n");
                    break;
                case '\t':
                    builder.append("\\t");
                    break;
                case '\r':
                    builder.append("\\r");
                    break;
                case '\0':
                    builder.append("\\0");
                    break;
                case '\b':
                    builder.append("\\b");
                    break;
                case '\f':
                    builder.append("\\f");
                    break;
                default:
                    if(ch < 0x20) {
                        builder.append('.');
                    } else {
                        builder.append(ch);
                    }
                    break;
            }
        }
        return builder.toString();
    }

    /**
     * Resets cycle and starts at index, but keeps the rings, history and timeline from earlier
     * runs. The scoreboard is cleared only when the loop ends normally. Any Throwable is wrapped
     * in a ProgramException that carries the cycle, the word offset from index and the current
     * word.
     */
    public int execute(long[] program, int index, CostAccumulator cost) throws ProgramException {
        cycle = 0;
        baseIndex = index;

        try {
            branchTaken = 0;
            while(baseIndex < program.length) {
                // A delay set in the previous cycle skips that many words before the fetch, and
                // the run ends if the skip passes the end of the program.
                int delay = takeDelay();
                baseIndex += delay;
                if(baseIndex >= program.length) {
                    break;
                }

                // Fetch Stage
                curWord = program[baseIndex];
                if(baseIndex + 1 < program.length) {
                    nextWord = program[baseIndex + 1];
                } else {
                    nextWord = 0;
                }

                // Write-back comes before the branch check, so a result due in this cycle is
                // stored even in the cycle where the run ends.
                commitPending();
                // A branch scheduled by the previous cycle ends the run before the current word is
                // decoded or executed.
                if(checkBranchTaken()) {
                    // done
                    break;
                }

                // Decode Stage
                decodeOperands();

                advanceScoreboard();

                // Schedule a terminating opcode for the next cycle
                scheduleBranch();

                // Execute Stage
                if(!isTerminator()) {
                    // Opcodes with no handler are skipped, and terminator words never reach a
                    // handler.
                    Operation operation = Interpreter.handlers[opcode()];
                    if(operation != null) {
                        operation.execute(this, cost);
                    }
                }

                // prime for the next loop
                ++cycle;
                ++baseIndex;
                prevWord = curWord;
            }

            scoreboard.clearAll();

            // Returns one more than the cycle count. An output opcode in the first word stops the
            // run at cycle 1, so 2 is returned.
            return cycle + 0x1;
        } catch(Throwable t) {
            throw new ProgramException(t, cycle, baseIndex - index, curWord);
        }
    }

    final int moneyFactor() {
        return Clock.toTicks(moneyScale());
    }

    final int moneyScale() {
        return memory.getMoneyScale();
    }

    private boolean isTerminator() {
        return Codec.isTerminator(curWord);
    }

    /**
     * Whether the current instruction is one of the terminating opcodes 64, 65 or 66.
     */
    private boolean isOutputOp() {
        // Terminator words are excluded first, so 64, 65 and 66 count only when they are the
        // opcode of an ordinary word.
        if(isTerminator()) {
            return false;
        }
        final int op = opcode();
        return op == 64 || op == 65 || op == 66;
    }

    // Register ids with this bit set refer to the register named by their value.
    private boolean isDeferred(int regIdx) {
        return (regIdx & 0x800) != 0;
    }

    private boolean hasSlotPending() {
        return slotUsed[cycle % slotUsed.length] != 0;
    }

    private long[] readVector(int destReg) {
        // A deferred id is resolved one level only: the value stored in the register is used as
        // the real register id.
        return regFile.array(isDeferred(destReg) ? (int) regFile.read(destReg) : destReg);
    }

    private int regIndex(int destReg) {
        return regFile.offset(isDeferred(destReg) ? (int) regFile.read(destReg) : destReg);
    }

    long readReg(int reg) {
        return regFile.read(isDeferred(reg) ? (int) regFile.read(reg) : reg);
    }

    private void writeReg(int reg, long value) {
        final int slot = pendingSlot();
        assert slot != 0;
        // Deferred ids are resolved, except when the result due belongs to opcode 77.
        // commitPending sets the deferred bit for that opcode, so the raw id, including bit 0x800,
        // goes to the register file.
        regFile.write(
            isDeferred(reg)
                && slot != 77
                ? (int) regFile.read(reg)
                : reg,
            value);
    }

    final int nextOpcode() {
        return Codec.opcode(nextWord);
    }

    final int opcode() {
        return Codec.opcode(curWord);
    }

    private long pendingValue() {
        final int slot = pendingSlot();
        assert slot != 0;
        // Reads the timeline row of the opcode due now, at the column for the current cycle.
        return timeline[slot][cycle % timeline[0].length];
    }

    private int pendingSlot() {
        return slotUsed[cycle % slotUsed.length];
    }

    // operand ids recorded the given number of cycles ago
    int[] recentIds(int cycleAdjust) {
        // floorMod keeps the index non-negative when cycleAdjust exceeds cycle; cycle 1 with an
        // adjustment of 4 reads bucket 1021.
        return historyIds[Math.floorMod(cycle - cycleAdjust, historyIds.length)];
    }

    long[] recentVals(int cycleAdjust) {
        return historyVals[Math.floorMod(cycle - cycleAdjust, historyVals.length)];
    }

    private int takeDelay() {
        // The entry is reset on use so that it is not applied again when the two-entry ring comes
        // back to it.
        int delay = delayTicks[cycle % delayTicks.length];
        if(delay != 0) {
            delayTicks[cycle % delayTicks.length] = 0;
        }
        return delay;
    }

    private boolean resolveBusy() {
        // True only when the previous cycle reserved this cycle's parity bit; the bit is cleared
        // in that case.
        if(scoreboard.isSet(cycle % 2)) {
            releaseSlot();
            return true;
        }
        return false;
    }

    private boolean checkBranchTaken() {
        // Each cycle overwrites branchTaken, so a cycle with nothing scheduled sets it to 0.
        branchTaken = pendingBranch[cycle % pendingBranch.length];
        if(branchTaken != 0) {
            pendingBranch[cycle % pendingBranch.length] = 0;
            return true;
        }
        return false;
    }

    private void decodeOperands() {
        final int a = Codec.operandA(curWord);
        final int b = Codec.operandB(curWord);
        final var idx = cycle % HISTORY_BUCKETS;
        historyVals[idx][0] = readReg(a);
        historyIds[idx][0] = a;
        // Opcode 3 does not refresh the B value column, which keeps the value stored there
        // earlier; the B id is recorded either way.
        if(opcode() != 3) {
            historyVals[idx][1] = readReg(b);
        }
        historyIds[idx][1] = b;
        // Terminator words record no C operand, so the C entries of the bucket keep older values.
        if(!isTerminator()) {
            final int c = Codec.operandC(curWord);
            historyVals[idx][2] = readReg(c);
            historyIds[idx][2] = c;
        }
    }

    private void advanceScoreboard() {
        // A passing condition reserves the bit for the next cycle. An ordinary word then clears
        // the current bit. A terminator whose bit was reserved by the word before it sets a skip
        // of blockTime - 1 words for the next cycle, so blockTime 3 skips 2 words.
        if(isStalled()) {
            reserveSlot();
        }

        if(!isTerminator()) {
            releaseSlot();
        } else if(resolveBusy()) {
            final int blockTime = Codec.blockTime(curWord);
            assert delayTicks[(cycle + 1) % delayTicks.length] == 0;
            delayTicks[(cycle + 1) % delayTicks.length] = blockTime - 1;
        }
    }

    private void reserveSlot() {
        final int slot = (cycle + 1) % 2;
        assert !scoreboard.isSet(slot);
        scoreboard.set(slot);
    }

    private void scheduleBranch() {
        if(isOutputOp()) {
            // Stored one cycle ahead, so the run ends at the next cycle's branch check, before the
            // following word is decoded.
            pendingBranch[(cycle + 1) % pendingBranch.length] = opcode();
        }
    }

    void pushDouble(double aDouble) {
        pushLong(Double.doubleToLongBits(aDouble));
    }

    void pushFloat(float aFloat) {
        // floatToIntBits is sign-extended into the long and the mask with ~0L keeps every bit, so
        // a negative float has all of its upper 32 bits set.
        pushLong(Float.floatToIntBits(aFloat) & ~0L);
    }

    void pushValue(int idx, long val) {
        final int op = opcode();
        // A result is due idx + 2 cycles later, so at cycle 5 with idx 0 it lands in column 7. If
        // two pushes fall due in the same cycle, slotUsed keeps only the later opcode.
        final int cidx = cycle + idx + 2;
        timeline[op][cidx % timeline[0].length] = val;
        slotUsed[cidx % slotUsed.length] = op;
    }

    void pushLong(long aLong) { pushValue(0, aLong); }

    private void releaseSlot() {
        scoreboard.clear(cycle % 2);
    }

    final boolean isStalled() {
        final int condition = currentCondition();
        // ANY always returns true. Double conditions use the operands recorded 4 cycles ago and
        // int64 conditions those from 2 cycles ago. A memory-read condition finishes the pending
        // read and returns false.
        switch(Condition.fromCode(condition)) {
            case ANY:
                return true;
            case EQ_DBL, LTE_DBL, LT_DBL, NEQ_DBL:
                return checkDoubleCond(recentVals(0x4), condition);
            case EQ_INT64, LTE_INT64, LT_INT64, NEQ_INT64:
                return checkLongCond(recentVals(0x2), condition);
            case MEM_READ_NOT_COMPLETE:
                // completePendingRead needs pendingRead to be set; the read is finished
                // immediately here.
                if(!waitingMem && completePendingRead()) {
                    waitingMem = false;
                }
                return false;
        }
        return false;
    }

    String longToString(long longField) {
        // Bytes of the word up to the first zero byte
        scratch.clear();
        // Bytes are taken in the buffer's byte order and the text stops at the first zero byte, so
        // a word holding "AB" followed by zeros gives "AB".
        scratch.putLong(longField);
        scratch.flip();
        final var bytes = new byte[Long.BYTES];
        scratch.get(bytes);
        int i;
        for(i = 0; i < Long.BYTES; ++i) {
            if(bytes[i] == '\0') {
                break;
            }
        }

        return new String(bytes, 0, i, Buffers.charset);
    }

    private boolean completePendingRead() {
        assert pendingRead != null;
        final ProbeTable incomingTable = memory.getTable(pendingRead.tableId);
        final int value = incomingTable.find(memory.getMemory(), pendingRead.key);
        // Copies (valueLen + 1) * 4 words from the entry find returned into the destination
        // register's array; valueLen 1 copies 8 words.
        System.arraycopy(memory.getMemory(), value, readVector(pendingRead.destReg), regIndex(pendingRead.destReg), (incomingTable.valueLen + 1) * 4);
        lastSlot = value;
        pendingRead = null;
        return true;
    }

    // Writes back a result that is due in the current cycle.
    private void commitPending() {
        // Nothing is written unless some opcode pushed a result due in this cycle.
        if(!hasSlotPending()) { return; }

        assert !isTerminator();
        final long value = pendingValue();
        int destReg = Codec.operandC(curWord);
        if(pendingSlot() == 77) {
            destReg |= 0x800;
        }

        // Asserts that the destination lies past the INPUT section.
        assert destReg >= (Section.INPUT.getOffset() + Section.INPUT.getCount()) : "" + destReg;
        writeReg(destReg, value);
        // Clearing the slot stops the same result from being written again when the ring wraps
        // back to this column.
        slotUsed[cycle % slotUsed.length] = 0;
    }

    // Handlers indexed by opcode.
    private static final Operation[] handlers = new Operation[Opcode.values().length];

    static {
        // Each index used here must be below Opcode.values().length. Opcodes 10 and 11 use
        // separate instances of InitTableOp.
        handlers[93] = new AbsDoubleOp();
        handlers[82] = new AbsInt64Op();
        handlers[24] = new AddDoubleOp();
        handlers[55] = new AddFloatOp();
        handlers[18] = new AddInt64Op();
        handlers[22] = new ModInt64Op();
        handlers[26] = new MulDoubleOp();
        handlers[57] = new MulFloatOp();
        handlers[20] = new MulInt64Op();
        handlers[25] = new AddOp();
        handlers[56] = new AddFixedPointOp();
        handlers[19] = new AddMoneyOp();
        handlers[27] = new DivDoubleOp();
        handlers[58] = new DivFloatOp();
        handlers[21] = new DivInt64Op();
        handlers[29] = new Float64BitsOp();
        handlers[30] = new DoubleToInt64Op();
        handlers[17] = new CopyOp();
        handlers[103] = new FetchOp();
        handlers[88] = new BitAndOp();
        handlers[32] = new BitOrOp();
        handlers[89] = new BitXorOp();
        handlers[31] = new BitNotOp();
        handlers[35] = new BitShiftLeftOp();
        handlers[36] = new BitShiftRightOp();
        handlers[37] = new BitUnsignedShiftRightOp();
        handlers[34] = new SqrtHandler();
        handlers[44] = new BranchTrueOp();
        handlers[104] = new BranchFalseOp();
        handlers[39] = new BoolToInt64Op();
        handlers[43] = new GetNanotimeOp();
        handlers[70] = new SetNanotimeHandler();
        handlers[2] = new InitTableDirectOp();
        handlers[3] = new InitTableIndirectOp();
        handlers[4] = new InitVirtualTableOp();
        handlers[80] = new MapInputOp();
        handlers[69] = new NoopOp();
        handlers[41] = new LoadTablePointerOp();
        handlers[42] = new LoadTablePointerIndirectOp();
        handlers[38] = new LoadEmptyTablePointerOp();
        handlers[33] = new SpecifyFixedPointOp();
        handlers[46] = new Int64ToStrLowOp();
        handlers[47] = new Int64ToStrMidOp();
        handlers[48] = new Int64ToStrHighOp();
        handlers[61] = new DoubleToStrLowOp();
        handlers[62] = new DoubleToStrMidOp();
        handlers[63] = new DoubleToStrHighOp();
        handlers[83] = new ToTosOp();
        handlers[49] = new EngineControlOp();
        handlers[101] = new SetEngineParamOp();
        handlers[81] = new LoadScratchPointerOp();
        handlers[54] = new MinFloatOp();
        handlers[77] = new AddAddrOp();
        handlers[68] = new ScheduleTimerOp();
        handlers[71] = new SetSocketStateHandler();
        handlers[75] = new LogOp();
        handlers[14] = new IoctlOp();
        handlers[10] = new InitTableOp();
        handlers[102] = new FlushCounterOp();
        handlers[13] = new LoadCounterOp();
        handlers[11] = new InitTableOp();
        handlers[12] = new CopyWordsOp();
        handlers[96] = new MulMoneyOp();
        handlers[97] = new DivMoneyOp();
        handlers[98] = new MoneyToStrLowOp();
        handlers[99] = new MoneyToStrMidOp();
        handlers[100] = new MoneyToStrHighOp();
        handlers[109] = new PackBytesOp();
        handlers[72] = new ResetCursorOp();
    }
}
