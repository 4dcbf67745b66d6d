/*
 * Top-level report target that writes reports straight to the report service; each getNewReport
 * call creates a fresh suite target with this object as its report target, and the deleting base
 * class is given this class's logger.
 */
package de.vw.exam.client.reportservice.reporttarget.direct;

import de.vw.exam.client.execution.testrunner.testrun.report.AbstractDeletingReportTarget;
import de.vw.exam.client.reportservice.reporttarget.global.IReportServiceSuiteTarget;
import de.vw.exam.client.reportservice.reporttarget.global.IReportServiceTarget;
import de.vw.exam.client.utilities.util.log.Log;

/**
 * ReportServiceTarget, uses direct connection to the ReportService.
 *
 */
public class ReportServiceDirectTarget extends AbstractDeletingReportTarget implements IReportServiceTarget {

	public ReportServiceDirectTarget() {
		super(Log.logger(ReportServiceDirectTarget.class));
	}

	@Override
	public IReportServiceSuiteTarget getNewReport() {
		return new ReportServiceSuiteTarget(this);
	}

	public String getTargetDescription() {
		return "ReportService Direct";
	}
}
