// Stand-in for the report service's transfer objects: a request to create an error of a test.
package de.vw.exam.reportservice.common.to.create;

import java.time.ZonedDateTime;

/**
 * Creates an error in the test with the given id.
 */
public class CreateErrorTO {
	private Long testId;
	private String name;
	private String description;
	private ZonedDateTime timestamp;

	public Long getTestId() { return testId; }
	public void setTestId(final Long testId) { this.testId = testId; }
	public String getName() { return name; }
	public void setName(final String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(final String description) { this.description = description; }
	public ZonedDateTime getTimestamp() { return timestamp; }
	public void setTimestamp(final ZonedDateTime timestamp) { this.timestamp = timestamp; }
}
