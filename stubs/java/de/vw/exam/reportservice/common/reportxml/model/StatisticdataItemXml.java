// Stand-in for the report service's common library: report XML model, a statistic item.
package de.vw.exam.reportservice.common.reportxml.model;

/**
 * One label/value item of the report's statistics.
 */
public class StatisticdataItemXml {

	private String label;
	private String value;

	private StatisticdataItemXml() {
		// for JAXB and the builder
	}

	/**
	 * @return a builder for a new StatisticdataItemXml
	 */
	public static Builder builder() {
		return new Builder();
	}

	public String getLabel() { return label; }
	public String getValue() { return value; }

	/**
	 * Builds a StatisticdataItemXml.
	 */
	public static final class Builder {

		private final StatisticdataItemXml built = new StatisticdataItemXml();

		public Builder withLabel(final String label) { built.label = label; return this; }
		public Builder withValue(final String value) { built.value = value; return this; }

		/**
		 * @return the built StatisticdataItemXml
		 */
		public StatisticdataItemXml build() {
			return built;
		}
	}
}
