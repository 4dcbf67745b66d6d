// Stand-in for the report service's transfer objects: a signal shown in a measure view.
package de.vw.exam.reportservice.common.to;

/**
 * A signal in a view's signal system, shown or hidden.
 */
public class MVSignalViewTO {
	private boolean enabled;
	private SignalTO signal;

	public boolean isEnabled() { return enabled; }
	public void setEnabled(final boolean enabled) { this.enabled = enabled; }
	public SignalTO getSignal() { return signal; }
	public void setSignal(final SignalTO signal) { this.signal = signal; }
}
