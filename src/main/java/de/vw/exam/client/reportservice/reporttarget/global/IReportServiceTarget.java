package de.vw.exam.client.reportservice.reporttarget.global;

import de.vw.exam.client.execution.testrunner.testrun.report.IReportTarget;

/**
 * The common instance of a variable number of target instances.
 */
public interface IReportServiceTarget extends IReportTarget {

	/**
	 * <p>
	 * {@inheritDoc}<br/>
	 * </p>
	 *
	 * This one is to overwrite the return type.
	 */
	@Override
	public abstract IReportServiceSuiteTarget getNewReport();

	/**
	 * Delete no longer needed files.
	 */
	public default void deleteFiles() {
		// no-op by default
	}

	/**
	 * Delete files if they are no longer needed, tests if all deletion promises are fulfilled
	 * and deletes if true.
	 */
	public default void deleteDeterminedFiles() {
		// no-op by default
	}

}
