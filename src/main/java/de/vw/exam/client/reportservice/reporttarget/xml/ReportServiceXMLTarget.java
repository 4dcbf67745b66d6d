package de.vw.exam.client.reportservice.reporttarget.xml;

import de.vw.exam.client.execution.testrunner.testrun.report.AbstractDeletingReportTarget;
import de.vw.exam.client.reportservice.reporttarget.global.IReportServiceSuiteTarget;
import de.vw.exam.client.reportservice.reporttarget.global.IReportServiceTarget;

/**
 * This implementation of a report service target writes the reports as local XML and JSON files via the general
 * framework.
 */
public class ReportServiceXMLTarget extends AbstractDeletingReportTarget implements IReportServiceTarget {

  @Override
  public IReportServiceSuiteTarget getNewReport() {
    // Each report gets a fresh suite target so report, JSON and collected project state are never
    // shared.
    return new ReportServiceXMLSuiteTarget(this, this.getTargetDescription());
  }

  public String getTargetDescription() {
    // This constant becomes the description of every suite target created here.
    return "ReportService via XML";
  }
}
