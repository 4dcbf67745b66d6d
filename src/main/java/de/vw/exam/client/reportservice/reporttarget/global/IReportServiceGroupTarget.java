package de.vw.exam.client.reportservice.reporttarget.global;

import de.vw.exam.client.execution.testrunner.testrun.report.ITestGroupReportTarget;
import de.vw.exam.client.reportservice.reporttarget.ErrorReporter;
import de.vw.exam.client.reportservice.reporttarget.FileHandler;

/**
 * The group matching an ReportService implementation.
 */
public interface IReportServiceGroupTarget extends ITestGroupReportTarget {

	/**
	 * <p>
	 * {@inheritDoc}<br/>
	 * </p>
	 *
	 * This one is to overwrite the return type.
	 */
	@Override
	public IReportServiceGroupTarget addGroup();

	/**
	 * <p>
	 * {@inheritDoc}<br/>
	 * </p>
	 *
	 * This one is to overwrite the return type.
	 */
	@Override
	public IReportServiceTestTarget addTest();

	/**
	 * <p>
	 * {@inheritDoc}<br/>
	 * </p>
	 *
	 * This one is to overwrite the return type.
	 */
	@Override
	public IReportServiceTestTarget addAdminTest();

	/**
	 * <p>
	 * {@inheritDoc}<br/>
	 * </p>
	 *
	 * This one is to overwrite the return type.
	 */
	@Override
	public IReportServiceGroupTarget repeatGroup();

	/**
	 * Initialization of parameters that are shared by all ReportServiceTargets of the test run.
	 * 
	 * @param fileHandler
	 *            The file handler
	 * @param errorReporter
	 *            The error reporter
	 */
	public abstract void init(FileHandler fileHandler, ErrorReporter errorReporter);
}
