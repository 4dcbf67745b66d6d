// Stand-in for the host test runner's report framework: base of a report's group node.
package de.vw.exam.client.execution.testrunner.testrun.report;

import de.vw.exam.shared.common.util.FutureBoolean;

/**
 * Base of a group node: keeps its report target and the report path.
 */
public abstract class AbstractTestGroupReportTarget implements ITestGroupReportTarget {

	/** Answer to the caller: the file may be deleted now. */
	public static final FutureBoolean DELETE_IMMEDIATELY = AbstractTestSuiteReportTarget.DELETE_IMMEDIATELY;

	/** Answer to the caller: the file must be kept. */
	public static final FutureBoolean DO_NOT_DELETE = AbstractTestSuiteReportTarget.DO_NOT_DELETE;

	/** The report target this node belongs to. */
	protected final IReportTarget reportTarget;

	/** The report path of the report. */
	protected final String reportPath;

	/**
	 * @param reportTarget
	 *            the report target this node belongs to
	 * @param reportPath
	 *            the report path of the report
	 */
	public AbstractTestGroupReportTarget(final IReportTarget reportTarget, final String reportPath) {
		this.reportTarget = reportTarget;
		this.reportPath = reportPath;
	}

	/** @return the report target this node belongs to */
	public IReportTarget getReportTarget() {
		return reportTarget;
	}
}
