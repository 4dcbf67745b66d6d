// Stand-in for the host test runner's report framework: a group node driving several group nodes.
package de.vw.exam.client.execution.testrunner.testrun.report;

import de.vw.exam.client.utilities.util.log.Logger;

import java.util.Date;
import java.util.function.Consumer;

/**
 * Forwards the report calls that subclasses do not implement to each of its delegates; one that throws is logged and
 * skipped.
 */
public abstract class MultiTestGroupReportTarget extends AbstractTestGroupReportTarget {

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

	private void each(final Consumer<ITestGroupReportTarget> call) {
		Delegates.each(log, delegates, call);
	}
}
