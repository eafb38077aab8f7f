package app.dump;

import java.nio.ByteBuffer;

/**
 * A stream header: its fields and the values read from them.
 */
public interface Stream {

    ByteBuffer getBuffer();

    Field[] getFields();

    boolean hasFlag(int flagId);

    int getFlags();

    int getInTupleSize();

    int getAluMicrocode(int idx);

    String getName();

    int getOutTupleSize();

    int getSocketId();

    int getStreamId();

    int getNextCaseId();

    int getPassThroughId();

    int getNextSiblingId();

    int getTargetId();
}
