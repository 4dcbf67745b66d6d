/*
 * Parent node for groups and tests: supplies its id, child ordinals and report target.
 */
package de.vw.exam.client.reportservice.reporttarget.direct;

import de.vw.exam.client.execution.testrunner.testrun.report.IReportTarget;

public interface IReportServiceDirectParent {
	Long getId();

	int nextOrdinal();

	IReportTarget getReportTarget();
}
