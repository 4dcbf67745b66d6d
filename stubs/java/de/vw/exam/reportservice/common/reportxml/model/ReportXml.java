// Stand-in for the report service's common library: report XML model, the report.
package de.vw.exam.reportservice.common.reportxml.model;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * A report: the XML's root element with its groups, metadata and files. Lists are live and never null.
 */
@XmlRootElement(name = "report")
public class ReportXml {

	private FileTypeXml fileType;
	private String uuid;
	private String name;
	private String description;
	private String testsuite;
	private Boolean isCollection;
	private ZonedDateTime starttime;
	private FileRefXml logFile;
	private List<MetadataCategoryXml> metadata = new ArrayList<>();
	@XmlElement(name = "group")
	private List<GroupXml> groups = new ArrayList<>();
	@XmlElement(name = "attachment")
	private List<AttachmentXml> attachments = new ArrayList<>();
	@XmlElement(name = "modelMessage")
	private List<ModelMessageXml> modelMessages = new ArrayList<>();
	@XmlElement(name = "statisticdataItem")
	private List<StatisticdataItemXml> statisticdata = new ArrayList<>();
	@XmlElement(name = "teachdataItem")
	private List<TeachdataItemXml> teachdataItems = new ArrayList<>();

	private ReportXml() {
		// for JAXB and the builder
	}

	/**
	 * @return a builder for a new ReportXml
	 */
	public static Builder builder() {
		return new Builder();
	}

	public String getName() { return name; }
	public String getDescription() { return description; }
	public String getTestsuite() { return testsuite; }
	public ZonedDateTime getStarttime() { return starttime; }
	public FileRefXml getLogFile() { return logFile; }
	public void setLogFile(final FileRefXml logFile) { this.logFile = logFile; }
	public List<MetadataCategoryXml> getMetadata() { return metadata; }
	public List<GroupXml> getGroups() { return groups; }
	public List<AttachmentXml> getAttachments() { return attachments; }
	public List<ModelMessageXml> getModelMessages() { return modelMessages; }
	public List<StatisticdataItemXml> getStatisticdata() { return statisticdata; }
	public List<TeachdataItemXml> getTeachdataItems() { return teachdataItems; }

	/**
	 * Builds a ReportXml.
	 */
	public static final class Builder {

		private final ReportXml built = new ReportXml();

		public Builder withFileType(final FileTypeXml fileType) { built.fileType = fileType; return this; }
		public Builder withUuid(final String uuid) { built.uuid = uuid; return this; }
		public Builder withName(final String name) { built.name = name; return this; }
		public Builder withDescription(final String description) { built.description = description; return this; }
		public Builder withTestsuite(final String testsuite) { built.testsuite = testsuite; return this; }
		public Builder withIsCollection(final Boolean isCollection) { built.isCollection = isCollection; return this; }
		public Builder withStarttime(final ZonedDateTime starttime) { built.starttime = starttime; return this; }

		/**
		 * @return the built ReportXml
		 */
		public ReportXml build() {
			return built;
		}
	}
}
