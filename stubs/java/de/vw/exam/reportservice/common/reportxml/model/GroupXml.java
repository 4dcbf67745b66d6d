// Stand-in for the report service's common library: report XML model, a test group.
package de.vw.exam.reportservice.common.reportxml.model;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElements;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * A test group holding groups and tests in one ordered list. Lists are live and never null.
 */
public class GroupXml {

	private String name;
	private String description;
	private ZonedDateTime starttime;
	private String duration;
	private ValuationXmlEnum initialvaluation;
	private ValuationXmlEnum finalValuation;
	@XmlElements({ @XmlElement(name = "group", type = GroupXml.class), @XmlElement(name = "test", type = TestXml.class) })
	private List<Object> groupOrTestCase = new ArrayList<>();

	private GroupXml() {
		// for JAXB and the builder
	}

	/**
	 * @return a builder for a new GroupXml
	 */
	public static Builder builder() {
		return new Builder();
	}

	public String getName() { return name; }
	public String getDescription() { return description; }
	public ZonedDateTime getStarttime() { return starttime; }
	public String getDuration() { return duration; }
	public void setDuration(final String duration) { this.duration = duration; }
	public ValuationXmlEnum getInitialvaluation() { return initialvaluation; }
	public void setInitialvaluation(final ValuationXmlEnum initialvaluation) { this.initialvaluation = initialvaluation; }
	public ValuationXmlEnum getFinalValuation() { return finalValuation; }
	public void setFinalValuation(final ValuationXmlEnum finalValuation) { this.finalValuation = finalValuation; }
	public List<Object> getGroupOrTestCase() { return groupOrTestCase; }

	/**
	 * Builds a GroupXml.
	 */
	public static final class Builder {

		private final GroupXml built = new GroupXml();

		public Builder withName(final String name) { built.name = name; return this; }
		public Builder withDescription(final String description) { built.description = description; return this; }
		public Builder withStarttime(final ZonedDateTime starttime) { built.starttime = starttime; return this; }
		public Builder withDuration(final String duration) { built.duration = duration; return this; }
		public Builder withInitialvaluation(final ValuationXmlEnum initialvaluation) { built.initialvaluation = initialvaluation; return this; }
		public Builder withFinalValuation(final ValuationXmlEnum finalValuation) { built.finalValuation = finalValuation; return this; }

		/**
		 * @return the built GroupXml
		 */
		public GroupXml build() {
			return built;
		}
	}
}
