// Stand-in for the report service's common library: report XML model, a signal view.
package de.vw.exam.reportservice.common.reportxml.model;

import jakarta.xml.bind.annotation.XmlIDREF;

/**
 * Shows or hides one signal, referred to by its id, in a signal system.
 */
public class SignalviewXml {

	@XmlIDREF
	private SignalXml signalRef;
	private Boolean enable;

	private SignalviewXml() {
		// for JAXB and the builder
	}

	/**
	 * @return a builder for a new SignalviewXml
	 */
	public static Builder builder() {
		return new Builder();
	}

	public SignalXml getSignalRef() { return signalRef; }
	public Boolean getEnable() { return enable; }
	public void setEnable(final Boolean enable) { this.enable = enable; }

	/**
	 * Builds a SignalviewXml.
	 */
	public static final class Builder {

		private final SignalviewXml built = new SignalviewXml();

		public Builder withSignalRef(final SignalXml signalRef) { built.signalRef = signalRef; return this; }
		public Builder withEnable(final Boolean enable) { built.enable = enable; return this; }

		/**
		 * @return the built SignalviewXml
		 */
		public SignalviewXml build() {
			return built;
		}
	}
}
