// Stand-in for the report service's common library: report XML model, a signal system.
package de.vw.exam.reportservice.common.reportxml.model;

import jakarta.xml.bind.annotation.XmlElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A system (axis) of a measure view with its range and signal views. Lists are live and never null.
 */
public class SignalSystemXml {

	private String system;
	private Double rangeMin;
	private Double rangeMax;
	@XmlElement(name = "signalview")
	private List<SignalviewXml> signalviews = new ArrayList<>();

	private SignalSystemXml() {
		// for JAXB and the builder
	}

	/**
	 * @return a builder for a new SignalSystemXml
	 */
	public static Builder builder() {
		return new Builder();
	}

	public String getSystem() { return system; }
	public Double getRangeMin() { return rangeMin; }
	public void setRangeMin(final Double rangeMin) { this.rangeMin = rangeMin; }
	public Double getRangeMax() { return rangeMax; }
	public void setRangeMax(final Double rangeMax) { this.rangeMax = rangeMax; }
	public List<SignalviewXml> getSignalviews() { return signalviews; }

	/**
	 * Builds a SignalSystemXml.
	 */
	public static final class Builder {

		private final SignalSystemXml built = new SignalSystemXml();

		public Builder withSystem(final String system) { built.system = system; return this; }

		/**
		 * @return the built SignalSystemXml
		 */
		public SignalSystemXml build() {
			return built;
		}
	}
}
