/*
 * Runs one stream's program on an input frame and routes the result. execute charges the output
 * cost, runs the program on each configured interpreter and register file of the appliance, and
 * reads back the state words. It then uses the branch opcode recorded by interpreter 0 to choose
 * whether to send output to the network and which other streams receive the input or a copy of the
 * state. In the state, word 1 gives the output length in bytes and the data starts at word 2. The
 * state and outBuf arrays are reused on every call.
 */
package app.cep;

import app.dump.Buffers;
import app.dump.Stream;
import layout.Section;
import logging.Logger;
import net.DatagramChannel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

class FrameProcessor {
    final CepAppliance server;
    final Stream program;
    /**
     * Holds one program start index per interpreter, taken from getAluMicrocode; with a length of
     * 1, only interpreter 0 runs.
     */
    final int[] instrIndex;
    final long[] state;
    final ByteBuffer outBuf;

    FrameProcessor(CepAppliance server, Stream program) {
        this.server = server;
        this.program = program;
        this.instrIndex = new int[1];
        for(int i = 0; i < instrIndex.length; ++i) {
            instrIndex[i] = program.getAluMicrocode(i);
        }
        // Reserves four words per output tuple element and sizes outBuf to hold them all as bytes;
        // a tuple size of 3 gives 12 words and a 96-byte buffer.
        state = new long[program.getOutTupleSize() * 4];
        outBuf = Buffers.allocate(state.length * Long.BYTES);
    }

    /**
     * Output cost is charged only for frames that are not internal, as an input forwarded to the
     * next stream is. A result of -1 returns before the input cost is added.
     */
    void execute(long[] input, boolean isInternal, CostAccumulator cost) throws IOException {
        if(!isInternal) { cost.addOutputCost(program); }

        // Actually execute the program.
        int branchTaken = runPrograms(input, cost);

        // Send output if any
        switch(branchTaken) {
        case -1:
            return;
        // Branch 64 sends output, forwards the original input to the next sibling and submits a
        // copy of state to the target. The copy is needed because the next run clears and refills
        // state. A stream id of 0 means there is no such stream.
        case 64:
            sendOutput(cost);
            if(program.getNextSiblingId() != 0) {
                server.submit(program.getNextSiblingId(), input, true, cost);
            }
            if(program.getTargetId() != 0) {
                server.submit(program.getTargetId(), state.clone(), false, cost);
            }
            break;
        // Branch 65 passes the input through unchanged, and branch 66 hands it on to the next case
        // stream.
        case 65:
            if(program.getPassThroughId() != 0) {
                server.submit(program.getPassThroughId(), input, true, cost);
            }
            break;
        case 66:
            if(program.getNextCaseId() != 0) {
                server.submit(program.getNextCaseId(), input, true, cost);
            }
            break;
        default:
            assert false;
        }

        // Reached only after branches 64, 65 and 66, because -1 returned earlier.
        cost.addInputCost(program);

        // Output to the network
        if(branchTaken == 64 && hasOutput()) {
            // Latency is printed only when branch 64 produced output, after the forwarding
            // submissions and the input cost were charged.
            server.printLatency(cost);
        }
    }

    final int runPrograms(long[] input, CostAccumulator cost) {
        assert input != null;

        int cycles = 0;
        // Cleared first so that if every interpreter throws, state holds zeros rather than the
        // previous frame's output.
        Arrays.fill(state, 0);
        for(int i = 0; i < instrIndex.length; ++i) {
            try {
                final var registers = server.registerFiles[i];
                // Each run gets the input in the INPUT section and an OUTPUT section sized to
                // state, and the OUTPUT section is copied back into state afterwards.
                registers.writeRegion(Section.INPUT.getOffset(), input);
                registers.resizeRegion(Section.OUTPUT.getOffset(), state.length);
                int used = server.interpreters[i].execute(server.streamData[i], instrIndex[i], cost);
                registers.readRegion(Section.OUTPUT.getOffset(), state);
                // The charge is the largest cycle count any interpreter reported, not their sum;
                // runs of 40 and 55 cycles charge 55.
                cycles = Math.max(cycles, used);
            } catch(ProgramException e) {
                try {
                    server.dumpStream(program.getStreamId(), e, i, instrIndex[i]);
                } catch(IOException ie) {
                    System.err.println("Failed to dump internal state:");
                    ie.printStackTrace(System.err);
                }
            }
        }
        cost.addCycles(cycles, program);
        return server.interpreters[0].branchTaken;
    }

    /**
     * Does this program have sent something to the network as its "return value"?
     */
    protected boolean hasOutput() {
        return program.hasFlag(0) && state[1] != 0;
    }

    private void sendOutput(CostAccumulator cost) throws IOException {
        if(hasOutput()) {
            outBuf.clear();
            // Whole longs are copied from state[2] onwards and the tail comes from the next word.
            // For example, 13 bytes writes all of state[2], then the 5 low-order bytes of
            // state[3].
            final int outputLen = (int)state[1]; // in bytes
            final int nlongs = outputLen / Long.BYTES;
            int idx = 2;
            for(int i = 0; i != nlongs; ++i) {
                outBuf.putLong(state[idx++]);
            }
            final int remBytes = outputLen % Long.BYTES;
            if(remBytes != 0) {
                final long remVal = state[idx];
                assert outBuf.order() == ByteOrder.LITTLE_ENDIAN;
                // Always output remaining bytes as little-endian
                long mask = 0xff;
                // Each pass masks the next byte up and shifts it down to the bottom; with 3
                // remaining bytes the shifts are 0, 8 and 16.
                for(long shift = 0; shift < remBytes * 8; shift += 8) {
                    outBuf.put((byte) ((remVal & mask) >> (int) shift));
                    mask = mask << 8;
                }
            }
            outBuf.flip();

            Logger logger = server.loggerFor(program.getSocketId());
            // A null channel means the adapter is closed, so the data is logged as a warning and
            // dropped.
            DatagramChannel channel = server.acquireChannel(program.getSocketId(), false);
            if(channel == null) {
                logger.warnData(outBuf, "Sending data to closed adapter #" + program.getSocketId());
            } else {
                try {
                    logger.traceData(outBuf, "OUTGOING (#%02x)", program.getStreamId());
                    channel.send(outBuf);
                    // The sync cost is charged only after a successful send.
                    cost.addSyncCost();
                } catch(IOException ioe) {
                    // On a failed send, the session is stopped only if the socket still has an
                    // address, and the error is logged only if the channel has a remote address.
                    if(server.readAddress(program.getSocketId()) != null) {
                        server.stopSession(program.getSocketId());
                    }
                    InetSocketAddress addr = channel.remoteAddress();
                    if(addr != null) {
                        logger.error(ioe, "Failed to send data to '", addr, "'");
                    }
                }
            }
        }
        // The update list has its count in state[3] and its instruments at state[4], state[8] and
        // on, every 4 words. Bit 0 is cleared, so 7 and 6 both name 6.
        if(program.hasFlag(1)) {
            // Updates are applied from the same state before the snapshot instrument set is built
            // from it.
            server.applyUpdates(state, cost, 0);

            // Collect the instruments listed in the state, low bit cleared.
            IdSet instruments = new IdSet();
            for(int i = 0; i < state[3]; ++i) {
                int instrument = (int) state[4 + i * 4];
                instruments.add(instrument & ~1);
            }
            server.submitSnapshots(0, 0, instruments, cost);
        }
    }
}
