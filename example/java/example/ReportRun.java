package example;

import de.vw.exam.client.execution.testrunner.testrun.report.ITestCaseReportTarget;
import de.vw.exam.client.execution.testrunner.testrun.report.ITestGroupReportTarget;
import de.vw.exam.client.reportservice.reporttarget.TokenRpcHandler;
import de.vw.exam.client.reportservice.reporttarget.global.IReportServiceSuiteTarget;
import de.vw.exam.client.reportservice.reporttarget.global.ReportServiceMultiTarget;
import de.vw.exam.client.reportservice.reporttarget.global.ReportServiceSuiteMultiTarget;
import de.vw.exam.shared.common.executionfile.model.MetaDataItemType;
import de.vw.exam.shared.common.executionfile.model.MetaDataType;
import de.vw.exam.shared.common.executionfile.model.TestCaseType;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * Plays the client's test runner for one test run: reports a suite with a group, a test, a subtest, attachments,
 * signal data and teach data through {@link ReportServiceMultiTarget}, then asks for a testbench token as the host's
 * XML-RPC server would.
 *
 * <p>
 * Usage: {@code ReportRun <file to attach> [report path, e.g. Main.Sub1]}; the settings are system properties (README).
 */
public final class ReportRun {

	private ReportRun() {
	}

	/**
	 * @param args
	 *            the file to attach, and optionally the suite's report path
	 * @throws IOException
	 *             if the log files cannot be written
	 */
	public static void main(final String[] args) throws IOException {
		final String attachment = Path.of(args[0]).toAbsolutePath().toString();
		final String reportName = run(attachment, args.length > 1 ? args[1] : null);
		System.out.println("Report " + reportName + " done");
		System.out.println("Testbench token: " + new TokenRpcHandler().getTestbenchToken("Example test bench"));
	}

	/**
	 * Reports one test run.
	 *
	 * @param attachment
	 *            the file to attach to the test and to its subtest
	 * @param reportPath
	 *            the suite's report path ("Main.Sub1"), or null
	 * @return the name of the report, or null when the target is switched off
	 * @throws IOException
	 *             if the log files cannot be written
	 */
	public static String run(final String attachment, final String reportPath) throws IOException {
		final ReportServiceMultiTarget target = new ReportServiceMultiTarget();
		if (!target.isActive()) {
			System.out.println("The ReportService target is switched off");
			return null;
		}
		final String reportName = "Run_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
		final Path logDir = Files.createTempDirectory("testrun-logs");
		Files.writeString(logDir.resolve("index.html"), "<html><body>Test run " + reportName + "</body></html>");
		final Path testLog = Files.writeString(logDir.resolve("test1.html"), "<html><body>Test 1</body></html>");

		final IReportServiceSuiteTarget report = target.getNewReport();
		report.initReport(suite(reportPath), reportName, logDir.toString(), new Date());
		report.addMetaDataItem("Test bench", "HIL-1", "(default)");
		report.addModelMessage("Model", "Model loaded", "INFO", new Date());
		report.addStatisticDataItem("Executed tests", "1");

		final ITestGroupReportTarget group = report.addGroup(false);
		group.initGroup("Group 1", "G1", "The first group", new Date());
		final ITestCaseReportTarget test = group.addTest();
		final TestCaseType testCase = new TestCaseType();
		testCase.setName("Test 1");
		testCase.setDescription("Checks the supply voltage");
		test.initTest(testCase, "TC-1", new Date());
		test.createSubtest("Supply voltage", "PASSED", new Date(), "main", "FREE_SUBTEST");
		test.addSubTestItem("actual-value:", "12.1 V", "main");
		final String testUuid = UUID.randomUUID().toString();
		test.appendAttachment(attachment, "Attachment of the test", false, testUuid);
		test.appendSubTestAttachment(attachment, "Attachment of the subtest", false, "main", testUuid);
		test.appendMeasureData("signals.xml", "Measured signals");
		test.addSignalData("signals.xml", "xAxis", "[0.0, 0.5, 1.0]");
		test.addSignalData("signals.xml", "voltage", "[12.0, 12.1, 12.3]");
		test.closeTest("00:00:01.500", new Date(), testLog.toString());
		group.closeGroup("00:00:01.500");

		((ReportServiceSuiteMultiTarget) report).teachData(testUuid, "teach-1", 0, "taught value=42", false, false);
		report.dispose(logDir.toString(), true);
		target.dispose();
		return reportName;
	}

	/**
	 * The suite of a run, as the host reads it from the execution file.
	 *
	 * @param reportPath
	 *            the value of its reportservice_report_path item ("Main.Sub1"), or null for none
	 * @return the suite
	 */
	public static TestSuiteType suite(final String reportPath) {
		final TestSuiteType suite = new TestSuiteType();
		suite.setId(UUID.randomUUID().toString());
		suite.setDescription("Example test suite");
		if (reportPath != null) {
			final MetaDataItemType item = new MetaDataItemType();
			item.setLabel("reportservice_report_path");
			item.setValue(reportPath);
			suite.setMetaData(new MetaDataType());
			suite.getMetaData().getMetaDataItem().add(item);
		}
		return suite;
	}
}
