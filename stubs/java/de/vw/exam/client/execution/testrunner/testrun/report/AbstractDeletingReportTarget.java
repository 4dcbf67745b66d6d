// Stand-in for the host test runner's report framework: base of back ends that get files handed over.
package de.vw.exam.client.execution.testrunner.testrun.report;

import de.vw.exam.client.utilities.util.log.Logger;

/**
 * Base of a report back end whose nodes hand files over for later deletion.
 */
public abstract class AbstractDeletingReportTarget extends AbstractReportTarget {

	/** Creates the target with a logger named after its class. */
	public AbstractDeletingReportTarget() {
		super();
	}

	/**
	 * @param log
	 *            the logger to use
	 */
	public AbstractDeletingReportTarget(final Logger log) {
		this.log = log;
	}
}
