// Stand-in for the host test runner's report framework: base of a report's group node.
package de.vw.exam.client.execution.testrunner.testrun.report;

/**
 * Base of a group node: keeps its report target and the report path.
 */
public abstract class AbstractTestGroupReportTarget implements ITestGroupReportTarget {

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
