// Stand-in for the host test runner's report framework: a group node driving several group nodes.
package de.vw.exam.client.execution.testrunner.testrun.report;

import de.vw.exam.client.utilities.util.log.Logger;

import java.util.Date;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Forwards every report call to each of its delegates; one that throws is logged and skipped.
 */
public class MultiTestGroupReportTarget extends AbstractTestGroupReportTarget {

	private final Logger log;
	private final ITestGroupReportTarget[] delegates;

	/**
	 * @param reportTarget
	 *            the report target this node belongs to
	 * @param log
	 *            the logger for failing delegates
	 * @param delegates
	 *            the delegates; null slots are skipped
	 */
	public MultiTestGroupReportTarget(final IReportTarget reportTarget, final Logger log,
			final ITestGroupReportTarget[] delegates) {
		super(reportTarget, null);
		this.log = log;
		this.delegates = delegates;
	}

	@Override
	public void initGroup(final String name, final String id, final String description, final Date start) {
		each(d -> d.initGroup(name, id, description, start));
	}

	@Override
	public void closeGroup(final String duration) {
		each(d -> d.closeGroup(duration));
	}

	@Override
	public ITestGroupReportTarget addGroup() {
		return groups(ITestGroupReportTarget::addGroup);
	}

	@Override
	public ITestCaseReportTarget addTest() {
		return tests(ITestGroupReportTarget::addTest);
	}

	@Override
	public ITestCaseReportTarget addAdminTest() {
		return tests(ITestGroupReportTarget::addAdminTest);
	}

	@Override
	public ITestGroupReportTarget repeatGroup() {
		return groups(ITestGroupReportTarget::repeatGroup);
	}

	private ITestGroupReportTarget groups(final Function<ITestGroupReportTarget, ITestGroupReportTarget> call) {
		return new MultiTestGroupReportTarget(reportTarget, log,
				collect(call).toArray(new ITestGroupReportTarget[0]));
	}

	private ITestCaseReportTarget tests(final Function<ITestGroupReportTarget, ITestCaseReportTarget> call) {
		return new MultiTestCaseReportTarget(reportTarget, log, collect(call).toArray(new ITestCaseReportTarget[0]));
	}

	private <T> List<T> collect(final Function<ITestGroupReportTarget, T> call) {
		return Delegates.collect(log, delegates, call);
	}

	private void each(final Consumer<ITestGroupReportTarget> call) {
		Delegates.each(log, delegates, call);
	}
}
