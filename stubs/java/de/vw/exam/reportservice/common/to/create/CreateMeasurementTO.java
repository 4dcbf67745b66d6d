// Stand-in for the report service's transfer objects: a request to create a measurement.
package de.vw.exam.reportservice.common.to.create;

import de.vw.exam.reportservice.common.basetypes.MeasurementType;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates a measurement, its signals and (unless it has none) its content file.
 */
public class CreateMeasurementTO {
	private String name;
	private String description;
	private MeasurementType measurementType;
	private ZonedDateTime timestamp;
	private CreateFileTO content;
	private final List<CreateSignalTO> signals = new ArrayList<>();

	public String getName() { return name; }
	public void setName(final String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(final String description) { this.description = description; }
	public MeasurementType getMeasurementType() { return measurementType; }
	public void setMeasurementType(final MeasurementType measurementType) { this.measurementType = measurementType; }
	public ZonedDateTime getTimestamp() { return timestamp; }
	public void setTimestamp(final ZonedDateTime timestamp) { this.timestamp = timestamp; }
	public CreateFileTO getContent() { return content; }
	public void setContent(final CreateFileTO content) { this.content = content; }
	/** @return the live, never null signal list */
	public List<CreateSignalTO> getSignals() { return signals; }
}
