// Stand-in for the report service's transfer objects: a measurement.
package de.vw.exam.reportservice.common.to;

import de.vw.exam.reportservice.common.basetypes.MeasurementType;

import java.time.ZonedDateTime;

/**
 * A measurement of a test and the file holding its content (none for a placeholder).
 */
public class MeasurementTO extends ReportElementTO {
	private String name;
	private String description;
	private MeasurementType measurementType;
	private ZonedDateTime timestamp;
	private FileTO content;

	public String getName() { return name; }
	public void setName(final String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(final String description) { this.description = description; }
	public MeasurementType getMeasurementType() { return measurementType; }
	public void setMeasurementType(final MeasurementType measurementType) { this.measurementType = measurementType; }
	public ZonedDateTime getTimestamp() { return timestamp; }
	public void setTimestamp(final ZonedDateTime timestamp) { this.timestamp = timestamp; }
	public FileTO getContent() { return content; }
	public void setContent(final FileTO content) { this.content = content; }
}
