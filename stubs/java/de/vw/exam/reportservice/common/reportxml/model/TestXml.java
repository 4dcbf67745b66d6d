// Stand-in for the report service's common library: report XML model, a test.
package de.vw.exam.reportservice.common.reportxml.model;

import jakarta.xml.bind.annotation.XmlElement;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * A test with its subtests, errors, metadata, attachments and measurements. Lists are live and never null.
 */
public class TestXml {

	private String name;
	private String description;
	private String testCaseId;
	private TestTypeXmlEnum type;
	private ZonedDateTime starttime;
	private String duration;
	private ValuationXmlEnum initialValuation;
	private ValuationXmlEnum finalValuation;
	private String testComment;
	private FileRefXml logFile;
	private List<MetadataCategoryXml> metadata = new ArrayList<>();
	@XmlElement(name = "subtest")
	private List<SubtestXml> subtests = new ArrayList<>();
	@XmlElement(name = "error")
	private List<ErrorXml> errors = new ArrayList<>();
	@XmlElement(name = "attachment")
	private List<AttachmentXml> attachments = new ArrayList<>();
	@XmlElement(name = "measurement")
	private List<MeasurementXml> measurements = new ArrayList<>();

	private TestXml() {
		// for JAXB and the builder
	}

	/**
	 * @return a builder for a new TestXml
	 */
	public static Builder builder() {
		return new Builder();
	}

	public String getName() { return name; }
	public String getDescription() { return description; }
	public String getTestCaseId() { return testCaseId; }
	public TestTypeXmlEnum getType() { return type; }
	public ZonedDateTime getStarttime() { return starttime; }
	public String getDuration() { return duration; }
	public void setDuration(final String duration) { this.duration = duration; }
	public ValuationXmlEnum getInitialValuation() { return initialValuation; }
	public void setInitialValuation(final ValuationXmlEnum initialValuation) { this.initialValuation = initialValuation; }
	public ValuationXmlEnum getFinalValuation() { return finalValuation; }
	public void setFinalValuation(final ValuationXmlEnum finalValuation) { this.finalValuation = finalValuation; }
	public String getTestComment() { return testComment; }
	public void setTestComment(final String testComment) { this.testComment = testComment; }
	public FileRefXml getLogFile() { return logFile; }
	public void setLogFile(final FileRefXml logFile) { this.logFile = logFile; }
	public List<MetadataCategoryXml> getMetadata() { return metadata; }
	public List<SubtestXml> getSubtests() { return subtests; }
	public List<ErrorXml> getErrors() { return errors; }
	public List<AttachmentXml> getAttachments() { return attachments; }
	public List<MeasurementXml> getMeasurements() { return measurements; }

	/**
	 * Builds a TestXml.
	 */
	public static final class Builder {

		private final TestXml built = new TestXml();

		public Builder withName(final String name) { built.name = name; return this; }
		public Builder withDescription(final String description) { built.description = description; return this; }
		public Builder withTestCaseId(final String testCaseId) { built.testCaseId = testCaseId; return this; }
		public Builder withType(final TestTypeXmlEnum type) { built.type = type; return this; }
		public Builder withStarttime(final ZonedDateTime starttime) { built.starttime = starttime; return this; }
		public Builder withDuration(final String duration) { built.duration = duration; return this; }
		public Builder withInitialValuation(final ValuationXmlEnum initialValuation) { built.initialValuation = initialValuation; return this; }
		public Builder withFinalValuation(final ValuationXmlEnum finalValuation) { built.finalValuation = finalValuation; return this; }
		public Builder withTestComment(final String testComment) { built.testComment = testComment; return this; }

		/**
		 * @return the built TestXml
		 */
		public TestXml build() {
			return built;
		}
	}
}
