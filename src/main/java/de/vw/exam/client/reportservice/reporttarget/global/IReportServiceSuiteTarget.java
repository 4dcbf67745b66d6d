package de.vw.exam.client.reportservice.reporttarget.global;

import de.vw.exam.client.execution.testrunner.testrun.report.ITestSuiteReportTarget;
import de.vw.exam.client.reportservice.reporttarget.ErrorReporter;
import de.vw.exam.client.reportservice.reporttarget.FileDescriptor;
import de.vw.exam.client.reportservice.reporttarget.FileHandler;
import de.vw.exam.shared.common.util.FutureBoolean;

/**
 * The test suite complies with the extended test report target (normal test suite target).
 */
public interface IReportServiceSuiteTarget extends ITestSuiteReportTarget {

	/**
	 * <p>
	 * {@inheritDoc}<br/>
	 * </p>
	 * 
	 * This one is to overwrite the return type.
	 */
	@Override
	public IReportServiceGroupTarget addGroup(boolean newConfiguration);

	/**
	 * Initialisation of parameters that are used by all report targets.
	 * 
	 * @param fileHandler
	 *            The file handler
	 * @param errorReporter
	 *            The error reporter
	 */
	public abstract void init(FileHandler fileHandler, ErrorReporter errorReporter);

	/**
	 * Adds a file as teach data.
	 * 
	 * @param fileDescriptor
	 *            The descriptor of the managed file
	 * @param uuid
	 *            The uuid of the test the teach data belongs to
	 * @param identifier
	 *            The identifier of the teach data
	 * @param callstack
	 *            The callstack
	 * @return A future, to obtain the success of report creation
	 */
	public abstract FutureBoolean teachFile(FileDescriptor fileDescriptor, String uuid,
			String identifier, int callstack);

	/**
	 * Closes the report.
	 *
	 * @param reportCreationLog
	 *            the log file of the report generator process
	 * @return the future boolean
	 */
	public abstract FutureBoolean closeReport(FileDescriptor reportCreationLog);

	/**
	 * Disposes the report; does nothing by default.
	 * 
	 * @param logfilePath
	 *            The path of the log file
	 * @param writeOverviewEntry
	 *            Whether an overview entry is written
	 */
	public default void dispose(final String logfilePath, final boolean writeOverviewEntry) {
		// no-op by default
	}
}
