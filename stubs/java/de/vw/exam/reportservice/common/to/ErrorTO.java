// Stand-in for the report service's transfer objects: an error reported in a test.
package de.vw.exam.reportservice.common.to;

import java.time.ZonedDateTime;

/**
 * An error that occurred in a test.
 */
public class ErrorTO extends ReportElementTO {
	private String name;
	private String description;
	private ZonedDateTime timestamp;

	public String getName() { return name; }
	public void setName(final String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(final String description) { this.description = description; }
	public void setTimestamp(final ZonedDateTime timestamp) { this.timestamp = timestamp; }
}
