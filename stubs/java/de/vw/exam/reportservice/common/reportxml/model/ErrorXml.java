// Stand-in for the report service's common library: report XML model, an error.
package de.vw.exam.reportservice.common.reportxml.model;

import java.time.ZonedDateTime;

/**
 * An error that occurred in a test.
 */
public class ErrorXml {

	private String name;
	private String description;
	private ZonedDateTime timestamp;

	private ErrorXml() {
		// for JAXB and the builder
	}

	/**
	 * @return a builder for a new ErrorXml
	 */
	public static Builder builder() {
		return new Builder();
	}

	public String getName() { return name; }
	public String getDescription() { return description; }
	public ZonedDateTime getTimestamp() { return timestamp; }

	/**
	 * Builds a ErrorXml.
	 */
	public static final class Builder {

		private final ErrorXml built = new ErrorXml();

		public Builder withName(final String name) { built.name = name; return this; }
		public Builder withDescription(final String description) { built.description = description; return this; }
		public Builder withTimestamp(final ZonedDateTime timestamp) { built.timestamp = timestamp; return this; }

		/**
		 * @return the built ErrorXml
		 */
		public ErrorXml build() {
			return built;
		}
	}
}
