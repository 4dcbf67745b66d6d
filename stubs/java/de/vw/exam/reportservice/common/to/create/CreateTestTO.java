// Stand-in for the report service's transfer objects: a request to create a test.
package de.vw.exam.reportservice.common.to.create;

import java.time.ZonedDateTime;

/**
 * Creates a test.
 */
public class CreateTestTO {
	private String name;
	private String description;
	private String testComment;
	private boolean adminTest;
	private String testCaseId;
	private ZonedDateTime starttime;
	private int ordinal;

	public String getName() { return name; }
	public void setName(final String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(final String description) { this.description = description; }
	public String getTestComment() { return testComment; }
	public void setTestComment(final String testComment) { this.testComment = testComment; }
	public boolean isAdminTest() { return adminTest; }
	public void setAdminTest(final boolean adminTest) { this.adminTest = adminTest; }
	public String getTestCaseId() { return testCaseId; }
	public void setTestCaseId(final String testCaseId) { this.testCaseId = testCaseId; }
	public ZonedDateTime getStarttime() { return starttime; }
	public void setStarttime(final ZonedDateTime starttime) { this.starttime = starttime; }
	public int getOrdinal() { return ordinal; }
	public void setOrdinal(final int ordinal) { this.ordinal = ordinal; }
}
