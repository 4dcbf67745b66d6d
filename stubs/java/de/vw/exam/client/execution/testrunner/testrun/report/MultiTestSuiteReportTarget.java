// Stand-in for the host test runner's report framework: a suite node driving several suite nodes.
package de.vw.exam.client.execution.testrunner.testrun.report;

import de.vw.exam.client.utilities.util.log.Logger;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;
import de.vw.exam.shared.common.util.FutureBoolean;

import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

/**
 * Forwards the report calls that subclasses do not implement to each of its delegates; one that throws is logged and
 * skipped.
 */
public abstract class MultiTestSuiteReportTarget extends AbstractTestSuiteReportTarget {

	private final Logger log;
	private final ITestSuiteReportTarget[] delegates;

	/**
	 * @param reportTarget
	 *            the report target this node belongs to
	 * @param log
	 *            the logger for failing delegates
	 * @param delegates
	 *            the delegates; null slots are skipped
	 */
	public MultiTestSuiteReportTarget(final IReportTarget reportTarget, final Logger log,
			final ITestSuiteReportTarget[] delegates) {
		super(reportTarget, log);
		this.log = log;
		this.delegates = delegates;
	}

	@Override
	public void initReport(final TestSuiteType suite, final String reportName, final String reportPath,
			final Date startTime) {
		super.initReport(suite, reportName, reportPath, startTime);
		each(d -> d.initReport(suite, reportName, reportPath, startTime));
	}

	@Override
	public void addMetaDataItem(final String label, final String value, final String... categories) {
		each(d -> d.addMetaDataItem(label, value, categories));
	}

	@Override
	public void overwriteMetaDataItem(final String label, final String value, final String... categories) {
		each(d -> d.overwriteMetaDataItem(label, value, categories));
	}

	@Override
	public void addModelMessage(final String name, final String description, final String valuation,
			final Date timestamp) {
		each(d -> d.addModelMessage(name, description, valuation, timestamp));
	}

	@Override
	public void addStatisticDataItem(final String label, final String value) {
		each(d -> d.addStatisticDataItem(label, value));
	}

	@Override
	public void findOrCreateProject(final String name, final String description) {
		each(d -> d.findOrCreateProject(name, description));
	}

	@Override
	public void saveData() {
		each(ITestSuiteReportTarget::saveData);
	}

	/**
	 * When flag is set, hands the file to the report target, to be deleted once all futures allow it.
	 *
	 * @param path
	 *            the file
	 * @param futures
	 *            the delegates' answers
	 * @param flag
	 *            whether the file is to be deleted at all
	 */
	protected void deleteLater(final String path, final List<FutureBoolean> futures, final boolean flag) {
		if (flag) {
			reportTarget.addForLaterDelete(path, futures);
		}
	}

	private void each(final Consumer<ITestSuiteReportTarget> call) {
		Delegates.each(log, delegates, call);
	}
}
