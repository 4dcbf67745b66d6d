// Stand-in for the host test runner's report framework: base of a report's test case node.
package de.vw.exam.client.execution.testrunner.testrun.report;

import de.vw.exam.shared.common.executionfile.model.TestCaseType;
import de.vw.exam.shared.common.util.FutureBoolean;

/**
 * Base of a test case node: keeps its report target and writes the test case's metadata.
 */
public abstract class AbstractTestCaseReportTarget implements ITestCaseReportTarget {

	/** Answer to the caller: the file may be deleted now. */
	public static final FutureBoolean DELETE_IMMEDIATELY = AbstractTestSuiteReportTarget.DELETE_IMMEDIATELY;

	/** Answer to the caller: the file must be kept. */
	public static final FutureBoolean DO_NOT_DELETE = AbstractTestSuiteReportTarget.DO_NOT_DELETE;

	private static final String MODEL_CATEGORY = "ModelConfiguration";

	/** The report target this node belongs to. */
	protected final IReportTarget reportTarget;

	/**
	 * @param reportTarget
	 *            the report target this node belongs to
	 */
	public AbstractTestCaseReportTarget(final IReportTarget reportTarget) {
		this.reportTarget = reportTarget;
	}

	/** @return the report target this node belongs to */
	public IReportTarget getReportTarget() {
		return reportTarget;
	}

	/**
	 * Writes the test case's name, description and type under the category "ModelConfiguration".
	 *
	 * @param testCase
	 *            the test case
	 */
	protected void addModelConfigMetadataitem(final TestCaseType testCase) {
		addItem("TestCaseName", testCase.getName());
		addItem("TestCaseDescription", testCase.getDescription());
		addItem("TestCaseType", testCase.getType());
	}

	private void addItem(final String label, final String value) {
		if (value != null) {
			addMetaDataItem(label, value, MODEL_CATEGORY);
		}
	}
}
