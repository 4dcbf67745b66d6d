// Stand-in for the report service's transfer objects: a signal system (an axis) of a measure view.
package de.vw.exam.reportservice.common.to;

import java.util.ArrayList;
import java.util.List;

/**
 * A named signal system of a view: its signal views and an optional value range.
 */
public class MVSignalSystemTO {
	private String name;
	private Double rangeMin;
	private Double rangeMax;
	private final List<MVSignalViewTO> signals = new ArrayList<>();

	public String getName() { return name; }
	public void setName(final String name) { this.name = name; }
	public Double getRangeMin() { return rangeMin; }
	public void setRangeMin(final Double rangeMin) { this.rangeMin = rangeMin; }
	public Double getRangeMax() { return rangeMax; }
	public void setRangeMax(final Double rangeMax) { this.rangeMax = rangeMax; }
	/** @return the live, never null list of signal views */
	public List<MVSignalViewTO> getSignals() { return signals; }
}
