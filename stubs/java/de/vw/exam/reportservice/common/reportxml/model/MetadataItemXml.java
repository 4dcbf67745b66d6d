// Stand-in for the report service's common library: report XML model, a metadata item.
package de.vw.exam.reportservice.common.reportxml.model;

/**
 * One label/value metadata item.
 */
public class MetadataItemXml {

	private String label;
	private String value;

	private MetadataItemXml() {
		// for JAXB and the builder
	}

	/**
	 * @return a builder for a new MetadataItemXml
	 */
	public static Builder builder() {
		return new Builder();
	}

	public String getLabel() { return label; }
	public String getValue() { return value; }
	public void setValue(final String value) { this.value = value; }

	/**
	 * Builds a MetadataItemXml.
	 */
	public static final class Builder {

		private final MetadataItemXml built = new MetadataItemXml();

		public Builder withLabel(final String label) { built.label = label; return this; }
		public Builder withValue(final String value) { built.value = value; return this; }

		/**
		 * @return the built MetadataItemXml
		 */
		public MetadataItemXml build() {
			return built;
		}
	}
}
