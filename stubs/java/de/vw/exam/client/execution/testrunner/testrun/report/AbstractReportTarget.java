// Stand-in for the host test runner's report framework: base of the report back ends.
package de.vw.exam.client.execution.testrunner.testrun.report;

import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.client.utilities.util.log.Logger;

/**
 * Base of a report back end: logs failures of the targets it drives.
 */
public abstract class AbstractReportTarget implements IReportTarget {

	/** The logger of this target. */
	protected Logger log = Log.logger(this);

	/** Creates the target. */
	public AbstractReportTarget() {
		// nothing to set up
	}

	/** Does nothing; targets holding resources override it. */
	@Override
	public void dispose() {
		// nothing held
	}

	/**
	 * Logs the failure of a target.
	 *
	 * @param target
	 *            the failing target
	 * @param e
	 *            its exception
	 */
	protected void error(final IReportTarget target, final Exception e) {
		log.error("Report target " + target.getClass().getName() + " failed: " + e.getMessage(), e);
	}
}
