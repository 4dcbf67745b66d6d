// Stand-in for the report service's common library: report XML model, a subtest.
package de.vw.exam.reportservice.common.reportxml.model;

import jakarta.xml.bind.annotation.XmlElement;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * A subtest with its items and attachments. Lists are live and never null.
 */
public class SubtestXml {

	private String name;
	private SubtestTypeXmlEnum type;
	private ZonedDateTime timestamp;
	private ValuationXmlEnum initialValuation;
	private ValuationXmlEnum finalValuation;
	@XmlElement(name = "subtestItem")
	private List<SubtestItemXml> subtestItems = new ArrayList<>();
	@XmlElement(name = "attachment")
	private List<AttachmentXml> attachments = new ArrayList<>();

	private SubtestXml() {
		// for JAXB and the builder
	}

	/**
	 * @return a builder for a new SubtestXml
	 */
	public static Builder builder() {
		return new Builder();
	}

	public String getName() { return name; }
	public SubtestTypeXmlEnum getType() { return type; }
	public void setType(final SubtestTypeXmlEnum type) { this.type = type; }
	public ZonedDateTime getTimestamp() { return timestamp; }
	public void setInitialValuation(final ValuationXmlEnum initialValuation) { this.initialValuation = initialValuation; }
	public ValuationXmlEnum getFinalValuation() { return finalValuation; }
	public void setFinalValuation(final ValuationXmlEnum finalValuation) { this.finalValuation = finalValuation; }
	public List<SubtestItemXml> getSubtestItems() { return subtestItems; }
	public List<AttachmentXml> getAttachments() { return attachments; }

	/**
	 * Builds a SubtestXml.
	 */
	public static final class Builder {

		private final SubtestXml built = new SubtestXml();

		public Builder withName(final String name) { built.name = name; return this; }
		public Builder withType(final SubtestTypeXmlEnum type) { built.type = type; return this; }
		public Builder withTimestamp(final ZonedDateTime timestamp) { built.timestamp = timestamp; return this; }
		public Builder withInitialValuation(final ValuationXmlEnum initialValuation) { built.initialValuation = initialValuation; return this; }
		public Builder withFinalValuation(final ValuationXmlEnum finalValuation) { built.finalValuation = finalValuation; return this; }

		/**
		 * @return the built SubtestXml
		 */
		public SubtestXml build() {
			return built;
		}
	}
}
