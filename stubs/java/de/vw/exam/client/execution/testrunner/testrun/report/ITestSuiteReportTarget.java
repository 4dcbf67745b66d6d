// Stand-in for the host test runner's report framework: the report calls on a suite.
package de.vw.exam.client.execution.testrunner.testrun.report;

import de.vw.exam.shared.common.executionfile.model.TestSuiteType;
import de.vw.exam.shared.common.util.FutureBoolean;

import java.util.Date;

/**
 * The suite (report root) node of a report.
 */
public interface ITestSuiteReportTarget {

	/** Starts the report of a suite. */
	void initReport(TestSuiteType suite, String reportName, String reportPath, Date startTime);

	/** @return a new group below the suite */
	ITestGroupReportTarget addGroup(boolean newConfiguration);

	/** Adds a metadata item under the category path given. */
	void addMetaDataItem(String label, String value, String... categories);

	/** Sets a metadata item, replacing one with the same label. */
	void overwriteMetaDataItem(String label, String value, String... categories);

	/** @return a future telling whether the caller may delete the file */
	FutureBoolean appendAttachment(String filename, String description, boolean deleteFile, String uuid);

	/** Adds a model message. */
	void addModelMessage(String name, String description, String valuation, Date timestamp);

	/** Adds a statistic data item. */
	void addStatisticDataItem(String label, String value);

	/** Names a project (below the configured one) the report goes to. */
	void findOrCreateProject(String name, String description);

	/** Writes what was collected so far. */
	void saveData();
}
