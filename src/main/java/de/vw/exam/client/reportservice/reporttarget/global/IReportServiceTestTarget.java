package de.vw.exam.client.reportservice.reporttarget.global;

import de.vw.exam.client.execution.testrunner.testrun.report.ITestCaseReportTarget;
import de.vw.exam.client.reportservice.reporttarget.ErrorReporter;
import de.vw.exam.client.reportservice.reporttarget.FileDescriptor;
import de.vw.exam.client.reportservice.reporttarget.FileHandler;
import de.vw.exam.client.reportservice.reporttarget.MeasurementDescriptor;
import de.vw.exam.client.reportservice.reporttarget.MeasurementHandler;
import de.vw.exam.shared.common.util.FutureBoolean;

import java.util.Date;

/**
 * Any report target that can be used as testcase node. It includes test specific
 * informations like AD views history, a master signal and the y-axis for stimulating
 * graphical representations.
 * 
 */
public interface IReportServiceTestTarget extends ITestCaseReportTarget {
	
	/** Default AD view name. */
	static final String DEFAULT_VIEW_NAME = "default";

	/** y-axis name. */
	static final String Y_AXIS_NAME = "yAxis";

	/** X-axis name of the master signal. */
	final static String MASTER_SIGNAL_NAME = "xAxis";

	/** Metadata category name for AD view history, see also {@link #DEFAULT_CAT} */
	static final String HISTORY_CAT = "history";

	/** Metadata category name for test case header data */
	static final String HEADER_CAT = "header";

	/** Metadata category name for test case additional data */
	static final String DEFAULT_CAT = "(default)";
	
	/**
	 * Finalize evaluation.
	 * 
	 * @param identifier
	 *            The identifier
	 * @param measurementDescriptor
	 *            The measurement descriptor
	 * @return A future holding the set new measurements
	 */
	public abstract FutureBoolean finalizeMeasurement(String identifier,
			MeasurementDescriptor measurementDescriptor);

	/**
	 * Initialisation of parameters that are used by all report targets.
	 * 
	 * @param fileHandler
	 *            The file handler
	 * @param measurementHandler
	 *            the measurement handler
	 * @param errorReporter
	 *            the error handler
	 */
	public abstract void init(FileHandler fileHandler, MeasurementHandler measurementHandler,
			ErrorReporter errorReporter);

	/**
	 * <p>
	 * {@inheritDoc}<br/>
	 * </p>
	 *
	 * This one is to overwrite the return type.
	 */
	@Override
	public abstract IReportServiceTestTarget repeatTest();

	/**
	 * Closes the test; does nothing by default.
	 *
	 * @param duration
	 *            the duration
	 * @param endTime
	 *            the end time
	 * @param logfile
	 *            the log file
	 */
	public default void closeTest(final String duration, final Date endTime,
			final String logfile) {
		// no-op by default
	}

	/**
	 * Close test and transfer log file.
	 * 
	 * @param duration
	 *            The duration
	 * @param endTime
	 *            The end time
	 * @param reportCreationLog
	 *            The log file
	 * @return A future, to obtain the success of the transfer
	 */
	public abstract FutureBoolean closeTest(String duration, Date endTime, FileDescriptor reportCreationLog);

	/**
	 * Adds the test case information; does nothing by default.
	 *
	 * @param testcaseName
	 *            the name
	 * @param description
	 *            the description
	 * @param valuation
	 *            the valuation
	 * @param testCaseId
	 *            the test case id
	 * @param testcomment
	 *            the test comment
	 * @param startTime
	 *            the start time
	 * @param metadata
	 *            additional metadata
	 */
	public default void addTestCase(final String testcaseName,
			final String description,
			final String valuation, final String testCaseId,
			final String testcomment, final Date startTime, final Object[][] metadata) {
		// no-op by default
	}

	/**
	 * Adds the test case information to the report.
	 * 
	 * @param logfile
	 *            The descriptor of the test case's log file
	 * @param info
	 *            The test case info
	 * @param metadata
	 *            An additional metadata to describe the testcase
	 */
	public abstract void addTestCase(FileDescriptor logfile,
			AddTestCaseInfo info, Object[][] metadata);
}
