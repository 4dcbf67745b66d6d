package de.vw.exam.client.reportservice.reporttarget.global;

import de.vw.exam.client.execution.testrunner.testrun.report.IReportTarget;
import de.vw.exam.client.execution.testrunner.testrun.report.MultiTestGroupReportTarget;
import de.vw.exam.client.reportservice.reporttarget.ErrorReporter;
import de.vw.exam.client.reportservice.reporttarget.FileHandler;
import de.vw.exam.client.reportservice.reporttarget.MeasurementHandler;
import de.vw.exam.client.utilities.util.log.Log;

import java.util.Arrays;

/**
 * The Group-Node multi target used in global ReportService implementation.
 */
public class ReportServiceGroupMultiTarget
		extends MultiTestGroupReportTarget
		implements IReportServiceGroupTarget {

	/** The delegates of the multi target. */
	private final IReportServiceGroupTarget[] delegates;

	/** The common file handler. */
	private FileHandler fileHandler;

	/** The common error reporter. */
	private ErrorReporter errorReporter;

	/**
	 * Instantiates a new report service group multi target.
	 *
	 * @param reportTarget
	 *            the report target
	 * @param delegates
	 *            the delegates
	 */
	public ReportServiceGroupMultiTarget(final IReportTarget reportTarget,
			final IReportServiceGroupTarget[] delegates) {
		super(reportTarget, Log.logger(ReportServiceGroupMultiTarget.class), delegates);
		// The array is kept so that addGroup, addTest, addAdminTest and repeatGroup can create one
		// child node per delegate.
		this.delegates = delegates;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void init(final FileHandler fileHandler, final ErrorReporter errorReporter) {
		// init must run before any add or repeat call. Otherwise the children get null handlers,
		// and a failing delegate causes a NullPointerException at handleGlobalError.
		this.fileHandler = fileHandler;
		this.errorReporter = errorReporter;
	}

	/**
	 * Override to fulfill return type.
	 *
	 * @return the new multi target
	 */
	@Override
	public ReportServiceGroupMultiTarget addGroup() {
		// i advances only when a delegate succeeds, and the array is cut to those i delegates.
		// For example, with 3 delegates where the second fails, the array is [first, third].
		int i = 0;
		final IReportServiceGroupTarget[] newDelegates = new IReportServiceGroupTarget[delegates.length];
		for (final IReportServiceGroupTarget target : delegates) {
			try {
				final IReportServiceGroupTarget groupTarget = target.addGroup();
				groupTarget.init(fileHandler, errorReporter);
				newDelegates[i++] = groupTarget;
			} catch (final RuntimeException e) {
				// A failing delegate is reported and skipped, so the other delegates still receive
				// the new node.
				errorReporter.handleGlobalError(e);
			}
		}
		final ReportServiceGroupMultiTarget result = new ReportServiceGroupMultiTarget(
				getReportTarget(), Arrays.copyOf(newDelegates, i));
		result.init(fileHandler, errorReporter);
		return result;
	}

	/**
	 * Override to fulfill return type.
	 *
	 * @return the new multi target
	 */
	@Override
	public ReportServiceTestMultiTarget addTest() {
		int i = 0;
		final IReportServiceTestTarget[] newDelegates = new IReportServiceTestTarget[delegates.length];
		// Each new test gets one MeasurementHandler, shared by all its delegates and by the multi
		// target itself.
		final MeasurementHandler measureHandler = new MeasurementHandler(fileHandler);
		for (final IReportServiceGroupTarget target : delegates) {
			try {
				final IReportServiceTestTarget testTarget = target.addTest();
				testTarget.init(fileHandler, measureHandler, errorReporter);
				newDelegates[i++] = testTarget;
			} catch (final RuntimeException e) {
				errorReporter.handleGlobalError(e);
			}
		}
		final ReportServiceTestMultiTarget result = new ReportServiceTestMultiTarget(
				getReportTarget(), Arrays.copyOf(newDelegates, i));
		result.init(fileHandler, measureHandler, errorReporter);
		return result;
	}

	/**
	 * Override to fulfill return type.
	 *
	 * @return the new multi target
	 */
	@Override
	public ReportServiceTestMultiTarget addAdminTest() {
		int i = 0;
		final IReportServiceTestTarget[] newDelegates = new IReportServiceTestTarget[delegates.length];
		final MeasurementHandler measureHandler = new MeasurementHandler(fileHandler);
		for (final IReportServiceGroupTarget target : delegates) {
			try {
				final IReportServiceTestTarget testTarget = target.addAdminTest();
				testTarget.init(fileHandler, measureHandler, errorReporter);
				newDelegates[i++] = testTarget;
			} catch (final RuntimeException e) {
				errorReporter.handleGlobalError(e);
			}
		}
		final ReportServiceTestMultiTarget result = new ReportServiceTestMultiTarget(
				getReportTarget(), Arrays.copyOf(newDelegates, i));
		result.init(fileHandler, measureHandler, errorReporter);
		return result;
	}

	/**
	 * Override to fulfill return type.
	 *
	 * @return the report service group multi target
	 */
	@Override
	public ReportServiceGroupMultiTarget repeatGroup() {
		int i = 0;
		final IReportServiceGroupTarget[] newDelegates = new IReportServiceGroupTarget[delegates.length];
		for (final IReportServiceGroupTarget target : delegates) {
			try {
				final IReportServiceGroupTarget groupTarget = target.repeatGroup();
				groupTarget.init(fileHandler, errorReporter);
				newDelegates[i++] = groupTarget;
			} catch (final RuntimeException e) {
				errorReporter.handleGlobalError(e);
			}
		}
		final ReportServiceGroupMultiTarget result = new ReportServiceGroupMultiTarget(
				getReportTarget(), Arrays.copyOf(newDelegates, i));
		result.init(fileHandler, errorReporter);
		return result;
	}

}
