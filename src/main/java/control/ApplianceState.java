package control;

/**
 * Whether the appliance runs, whether it is paused, and the cost every frame starts from.
 */
public class ApplianceState {
	private final boolean active;
	private final boolean paused;
	private final double baseline;

	public ApplianceState(boolean active, boolean paused, double baseline) {
		this.active = active;
		this.paused = paused;
		this.baseline = baseline;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isPaused() {
		return paused;
	}

	public double getBaseline() {
		return baseline;
	}
}
