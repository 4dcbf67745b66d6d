// Stand-in for the report service's common library: report XML model, a model message.
package de.vw.exam.reportservice.common.reportxml.model;

import java.time.ZonedDateTime;

/**
 * A message the model logged during the run.
 */
public class ModelMessageXml {

	private String name;
	private String description;
	private ZonedDateTime timestamp;
	private ValuationXmlEnum valuation;

	private ModelMessageXml() {
		// for JAXB and the builder
	}

	/**
	 * @return a builder for a new ModelMessageXml
	 */
	public static Builder builder() {
		return new Builder();
	}

	public String getName() { return name; }
	public String getDescription() { return description; }
	public ZonedDateTime getTimestamp() { return timestamp; }
	public ValuationXmlEnum getValuation() { return valuation; }

	/**
	 * Builds a ModelMessageXml.
	 */
	public static final class Builder {

		private final ModelMessageXml built = new ModelMessageXml();

		public Builder withName(final String name) { built.name = name; return this; }
		public Builder withDescription(final String description) { built.description = description; return this; }
		public Builder withTimestamp(final ZonedDateTime timestamp) { built.timestamp = timestamp; return this; }
		public Builder withValuation(final ValuationXmlEnum valuation) { built.valuation = valuation; return this; }

		/**
		 * @return the built ModelMessageXml
		 */
		public ModelMessageXml build() {
			return built;
		}
	}
}
