// Stand-in for the host test runner's report framework: the report calls on a test case.
package de.vw.exam.client.execution.testrunner.testrun.report;

import de.vw.exam.shared.common.executionfile.model.TestCaseType;
import de.vw.exam.shared.common.util.FutureBoolean;

import java.util.Date;

/**
 * A test case node of a report, with its subtests and measurements.
 */
public interface ITestCaseReportTarget {

	/** Starts the test. */
	void initTest(TestCaseType testCase, String testCaseId, Date startTime);

	/** Starts an analysis replay of a test. */
	void initAnalysis(String analysisId, TestCaseType testCase, String testCaseId, Date startTime);

	/** Ends an analysis replay. */
	void closeAnalysis(String duration, Date endTime, String logfile);

	/** Ends the test with its log file. */
	void closeTest(String duration, Date endTime, String logfile);

	/** @return the node for a repetition of this test */
	ITestCaseReportTarget repeatTest();

	/** Opens a subtest for a thread. */
	void createSubtest(String label, String valuation, Date startTime, String threadId, String subtestType);

	/** Adds an item to the thread's open subtest. */
	void addSubTestItem(String label, String value, String threadId);

	/** Sets the valuation of the thread's open subtest. */
	void setSubTestValuation(String valuation, String threadId);

	/** Adds an error. */
	void addError(String name, String description, Date time);

	/** Adds a metadata item under the category path given. */
	void addMetaDataItem(String label, String value, String... categories);

	/** Sets a metadata item, replacing one with the same label. */
	void overwriteMetaDataItem(String label, String value, String... categories);

	/** @return a future telling whether the caller may delete the file */
	FutureBoolean appendAttachment(String filename, String description, boolean deleteFile, String uuid);

	/** @return a future telling whether the caller may delete the file */
	FutureBoolean appendSubTestAttachment(String filename, String description, boolean deleteFile,
			String threadId, String uuid);

	/** Adds a step of a parameterised sequence. */
	void addStep(Integer repetition, String sequenceName, String sequenceDescription, String parameterName,
			String parameterSetDescription);

	/** Sets the test's valuation. */
	void setTestValuation(String valuation);

	/** Sets the test's comment. */
	void setTestComment(String comment);

	/** Ends what the thread has open. */
	void unregisterThread(String threadId);

	/** Starts a measurement built from signal data. */
	void appendMeasureData(String identifier, String description);

	/** Adds the data of a signal to a measurement. */
	void addSignalData(String identifier, String signalName, String data);

	/** @return a future telling whether the caller may delete the file */
	FutureBoolean appendMeasurement(String identifier, String filename, String description, String type,
			boolean deleteFile);

	/** Adds a measurement without a file. */
	void appendPlaceholderMeasurement(String identifier, String description);

	/** Adds a metadata item to a measurement. */
	void addMeasurementMetadata(String identifier, String label, String value, String... category);

	/** Adds a view to a measurement. */
	void addMeasureView(String identifier, String view);

	/** Shows the legend of a view. */
	void showLegend(String identifier, String view);

	/** Sets the systems mode of a view. */
	void setSystemsMode(String identifier, String view, int mode);

	/** Shows a view in the report. */
	void setVisibleForReport(String identifier, String view);

	/** Sets the main cursor of a view. */
	void setMainCursor(String identifier, String view, String state, String x, String signal);

	/** Sets the trace cursor of a view. */
	void setTraceCursor(String identifier, String view, String state, String x, String signal);

	/** Sets the state of a signal in a view. */
	void setSignalState(String identifier, String view, String signal, String state);

	/** Sets the state of all signals in a view. */
	void setAllSignalState(String identifier, String view, String state);

	/** Puts a signal into a system of a view. */
	void setSignalSystem(String identifier, String view, String signal, String system);

	/** Sets the value range of a system of a view. */
	void setSystemRange(String identifier, String view, String system, String min, String max);
}
