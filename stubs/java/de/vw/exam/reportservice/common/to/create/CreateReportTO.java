// Stand-in for the report service's transfer objects: a request to create a report.
package de.vw.exam.reportservice.common.to.create;

import java.time.ZonedDateTime;

/**
 * Creates a report.
 */
public class CreateReportTO {
	private String name;
	private String description;
	private ZonedDateTime starttime;
	private String testSuiteUuid;

	public String getName() { return name; }
	public void setName(final String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(final String description) { this.description = description; }
	public ZonedDateTime getStarttime() { return starttime; }
	public void setStarttime(final ZonedDateTime starttime) { this.starttime = starttime; }
	public String getTestSuiteUuid() { return testSuiteUuid; }
	public void setTestSuiteUuid(final String testSuiteUuid) { this.testSuiteUuid = testSuiteUuid; }
}
