// Stand-in for the host test runner's report framework: a report back end.
package de.vw.exam.client.execution.testrunner.testrun.report;

import de.vw.exam.shared.common.util.FutureBoolean;

import java.util.List;

/**
 * A report back end; hands out one suite report per test run.
 */
public interface IReportTarget {

	/** @return the suite node of a new report */
	ITestSuiteReportTarget getNewReport();

	/** Releases what the target holds once the run is over. */
	void dispose();

	/**
	 * Hands a file over for deletion once the given futures allow it; this default keeps nothing.
	 *
	 * @param filePath
	 *            the file
	 * @param mayDelete
	 *            futures that end with true when the file may go
	 */
	default void addForLaterDelete(final String filePath, final List<FutureBoolean> mayDelete) {
		// no later deletion by default
	}
}
