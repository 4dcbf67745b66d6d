// Stand-in for the report service's common library: report XML model, a measurement.
package de.vw.exam.reportservice.common.reportxml.model;

import jakarta.xml.bind.annotation.XmlElement;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * A measurement with its file, signals, views and metadata. Lists are live and never null.
 */
public class MeasurementXml {

	private String name;
	private String description;
	private MeasurementTypeXmlEnum type;
	private ZonedDateTime timestamp;
	private FileRefXml fileRef;
	private List<MetadataCategoryXml> metadata = new ArrayList<>();
	@XmlElement(name = "signal")
	private List<SignalXml> signals = new ArrayList<>();
	@XmlElement(name = "measureview")
	private List<MeasureviewXml> measureviews = new ArrayList<>();

	/**
	 * An empty measurement.
	 */
	public MeasurementXml() {
		// fields are set through the builder or the setters
	}

	/**
	 * @return a builder for a new MeasurementXml
	 */
	public static Builder builder() {
		return new Builder();
	}

	public String getName() { return name; }
	public String getDescription() { return description; }
	public MeasurementTypeXmlEnum getType() { return type; }
	public ZonedDateTime getTimestamp() { return timestamp; }
	public FileRefXml getFileRef() { return fileRef; }
	public void setFileRef(final FileRefXml fileRef) { this.fileRef = fileRef; }
	public List<MetadataCategoryXml> getMetadata() { return metadata; }
	public List<SignalXml> getSignals() { return signals; }
	public List<MeasureviewXml> getMeasureviews() { return measureviews; }

	/**
	 * Builds a MeasurementXml.
	 */
	public static final class Builder {

		private final MeasurementXml built = new MeasurementXml();

		public Builder withName(final String name) { built.name = name; return this; }
		public Builder withDescription(final String description) { built.description = description; return this; }
		public Builder withType(final MeasurementTypeXmlEnum type) { built.type = type; return this; }
		public Builder withTimestamp(final ZonedDateTime timestamp) { built.timestamp = timestamp; return this; }
		public Builder withFileRef(final FileRefXml fileRef) { built.fileRef = fileRef; return this; }

		/**
		 * @return the built MeasurementXml
		 */
		public MeasurementXml build() {
			return built;
		}
	}
}
