// Stand-in for the report service's common library: report XML model, a cursor.
package de.vw.exam.reportservice.common.reportxml.model;

import jakarta.xml.bind.annotation.XmlIDREF;

/**
 * A cursor of a measure view at an x position, on a signal referred to by its id.
 */
public class TraceCursorXml {

	@XmlIDREF
	private SignalXml signalRef;
	private Boolean enabled;
	private double xPos;

	private TraceCursorXml() {
		// for JAXB and the builder
	}

	/**
	 * @return a builder for a new TraceCursorXml
	 */
	public static Builder builder() {
		return new Builder();
	}

	public SignalXml getSignalRef() { return signalRef; }
	public Boolean getEnabled() { return enabled; }
	public double getXPos() { return xPos; }

	/**
	 * Builds a TraceCursorXml.
	 */
	public static final class Builder {

		private final TraceCursorXml built = new TraceCursorXml();

		public Builder withSignalRef(final SignalXml signalRef) { built.signalRef = signalRef; return this; }
		public Builder withEnabled(final Boolean enabled) { built.enabled = enabled; return this; }
		public Builder withXPos(final double xPos) { built.xPos = xPos; return this; }

		/**
		 * @return the built TraceCursorXml
		 */
		public TraceCursorXml build() {
			return built;
		}
	}
}
