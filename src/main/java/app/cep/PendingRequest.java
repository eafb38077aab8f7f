/*
 * Final fields hold one submit call's arguments while it waits in CepAppliance's queue for the
 * draining thread to route it.
 */
package app.cep;

class PendingRequest {
	final int streamId;
	final long[] frame;
	final boolean isInternal;
	final CostAccumulator costCollector;

	PendingRequest(int id, long[] frame, boolean isInternal, CostAccumulator costCollector) {
		this.streamId = id;
		this.frame = frame;
		this.isInternal = isInternal;
		this.costCollector = costCollector;
	}
}
