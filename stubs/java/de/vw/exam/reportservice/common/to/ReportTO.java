// Stand-in for the report service's transfer objects: a report.
package de.vw.exam.reportservice.common.to;

import de.vw.exam.reportservice.common.basetypes.JobState;

import java.time.ZonedDateTime;

/**
 * A report of one test suite run; its state is set when it is finalized.
 */
public class ReportTO extends ReportElementTO {
	private String name;
	private String description;
	private ZonedDateTime starttime;
	private String testSuiteUuid;
	private JobState state;

	public String getName() { return name; }
	public void setName(final String name) { this.name = name; }
	public void setDescription(final String description) { this.description = description; }
	public void setStarttime(final ZonedDateTime starttime) { this.starttime = starttime; }
	public void setTestSuiteUuid(final String testSuiteUuid) { this.testSuiteUuid = testSuiteUuid; }
	/** @return the end state of the report's finalization, null before */
	public JobState getState() { return state; }
	public void setState(final JobState state) { this.state = state; }
}
