// Stand-in for the report service's common library: report XML model, a signal.
package de.vw.exam.reportservice.common.reportxml.model;

import jakarta.xml.bind.annotation.XmlID;

/**
 * A signal of a measurement; views and cursors refer to it by its id, unique in the report.
 */
public class SignalXml {

	@XmlID
	private String id;
	private String label;
	private String groupName;

	private SignalXml() {
		// for JAXB and the builder
	}

	/**
	 * @return a builder for a new SignalXml
	 */
	public static Builder builder() {
		return new Builder();
	}

	public String getLabel() { return label; }
	public String getGroupName() { return groupName; }

	/**
	 * Builds a SignalXml.
	 */
	public static final class Builder {

		private final SignalXml built = new SignalXml();

		public Builder withId(final String id) { built.id = id; return this; }
		public Builder withLabel(final String label) { built.label = label; return this; }
		public Builder withGroupName(final String groupName) { built.groupName = groupName; return this; }

		/**
		 * @return the built SignalXml
		 */
		public SignalXml build() {
			return built;
		}
	}
}
