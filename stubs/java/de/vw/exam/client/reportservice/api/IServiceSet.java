// Stand-in for the report service's client library: the set of services a client talks to.
package de.vw.exam.client.reportservice.api;

import de.vw.exam.client.reportservice.api.fileservice.ExamFileService;
import de.vw.exam.client.reportservice.api.reportservice.ExamReportService;
import de.vw.exam.client.reportservice.api.testbenchtokenservice.ExamTestbenchTokenService;
import de.vw.exam.client.reportservice.api.trustservice.ExamTrustService;

/**
 * The services of one connection.
 */
public interface IServiceSet {

	ExamReportService reportService();

	ExamTrustService trustService();

	ExamFileService fileService();

	ExamTestbenchTokenService testbenchTokenService();
}
