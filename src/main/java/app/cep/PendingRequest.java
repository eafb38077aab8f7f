package app.cep;

/**
 * Arguments of a submit call queued while another call was draining.
 */
class PendingRequest {
	final int streamId;
	final long[] data;
	final boolean flag;
	final CostAccumulator timestamp;

	PendingRequest(int id, long[] inbuf, boolean isInternal, CostAccumulator costCollector) {
		this.streamId = id;
		this.data = inbuf;
		this.flag = isInternal;
		this.timestamp = costCollector;
	}
}
