// Stand-in for the report service's transfer objects: a test.
package de.vw.exam.reportservice.common.to;

import de.vw.exam.reportservice.common.basetypes.ValuationEnum;

import java.time.ZonedDateTime;

/**
 * A test; end time and valuation are set when it is finalized.
 */
public class TestTO extends ReportElementTO {
	private String name;
	private String description;
	private String testComment;
	private boolean adminTest;
	private String testCaseId;
	private ZonedDateTime starttime;
	private int ordinal;
	private Long reportId;
	private ZonedDateTime endtime;
	private ValuationEnum valuation;

	public String getName() { return name; }
	public void setName(final String name) { this.name = name; }
	public void setDescription(final String description) { this.description = description; }
	public String getTestComment() { return testComment; }
	public void setTestComment(final String testComment) { this.testComment = testComment; }
	public boolean isAdminTest() { return adminTest; }
	public void setAdminTest(final boolean adminTest) { this.adminTest = adminTest; }
	public void setTestCaseId(final String testCaseId) { this.testCaseId = testCaseId; }
	public void setStarttime(final ZonedDateTime starttime) { this.starttime = starttime; }
	public int getOrdinal() { return ordinal; }
	public void setOrdinal(final int ordinal) { this.ordinal = ordinal; }
	/** @return the id of the report the test belongs to */
	public Long getReportId() { return reportId; }
	public void setReportId(final Long reportId) { this.reportId = reportId; }
	public ZonedDateTime getEndtime() { return endtime; }
	public void setEndtime(final ZonedDateTime endtime) { this.endtime = endtime; }
	public ValuationEnum getValuation() { return valuation; }
	public void setValuation(final ValuationEnum valuation) { this.valuation = valuation; }
}
