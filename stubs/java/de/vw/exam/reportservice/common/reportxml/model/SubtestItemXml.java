// Stand-in for the report service's common library: report XML model, a subtest item.
package de.vw.exam.reportservice.common.reportxml.model;

/**
 * One key/value item of a subtest.
 */
public class SubtestItemXml {

	private String key;
	private String value;

	private SubtestItemXml() {
		// for JAXB and the builder
	}

	/**
	 * @return a builder for a new SubtestItemXml
	 */
	public static Builder builder() {
		return new Builder();
	}

	public String getKey() { return key; }
	public String getValue() { return value; }

	/**
	 * Builds a SubtestItemXml.
	 */
	public static final class Builder {

		private final SubtestItemXml built = new SubtestItemXml();

		public Builder withKey(final String key) { built.key = key; return this; }
		public Builder withValue(final String value) { built.value = value; return this; }

		/**
		 * @return the built SubtestItemXml
		 */
		public SubtestItemXml build() {
			return built;
		}
	}
}
