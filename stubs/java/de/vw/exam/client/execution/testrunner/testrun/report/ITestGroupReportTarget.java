// Stand-in for the host test runner's report framework: the report calls on a group.
package de.vw.exam.client.execution.testrunner.testrun.report;

import java.util.Date;

/**
 * A group node of a report.
 */
public interface ITestGroupReportTarget {

	/** Starts the group. */
	void initGroup(String name, String id, String description, Date start);

	/** Ends the group. */
	void closeGroup(String duration);

	/** @return a new group below this one */
	ITestGroupReportTarget addGroup();

	/** @return a new test below this group */
	ITestCaseReportTarget addTest();

	/** @return a new administrative test below this group */
	ITestCaseReportTarget addAdminTest();

	/** @return the node for a repetition of this group */
	ITestGroupReportTarget repeatGroup();
}
