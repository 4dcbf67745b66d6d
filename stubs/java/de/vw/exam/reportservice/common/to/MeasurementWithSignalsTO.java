// Stand-in for the report service's transfer objects: a measurement with its signals.
package de.vw.exam.reportservice.common.to;

import java.util.ArrayList;
import java.util.List;

/**
 * A measurement together with its signals.
 */
public class MeasurementWithSignalsTO extends MeasurementTO {
	private final List<SignalTO> signals = new ArrayList<>();

	/** @return the live, never null signal list */
	public List<SignalTO> getSignals() { return signals; }
}
