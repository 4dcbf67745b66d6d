// Stand-in for the host test runner's report framework: a test case node driving several test case nodes.
package de.vw.exam.client.execution.testrunner.testrun.report;

import de.vw.exam.client.utilities.util.log.Logger;
import de.vw.exam.shared.common.executionfile.model.TestCaseType;
import de.vw.exam.shared.common.util.FutureBoolean;

import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

/**
 * Forwards the report calls that subclasses do not implement to each of its delegates; one that throws is logged and
 * skipped.
 */
public abstract class MultiTestCaseReportTarget extends AbstractTestCaseReportTarget {

	private final Logger log;
	private final ITestCaseReportTarget[] delegates;

	/**
	 * @param reportTarget
	 *            the report target this node belongs to
	 * @param log
	 *            the logger for failing delegates
	 * @param delegates
	 *            the delegates; null slots are skipped
	 */
	public MultiTestCaseReportTarget(final IReportTarget reportTarget, final Logger log,
			final ITestCaseReportTarget[] delegates) {
		super(reportTarget);
		this.log = log;
		this.delegates = delegates;
	}

	@Override
	public void initTest(final TestCaseType testCase, final String testCaseId, final Date startTime) {
		each(d -> d.initTest(testCase, testCaseId, startTime));
	}

	@Override
	public void initAnalysis(final String analysisId, final TestCaseType testCase, final String testCaseId,
			final Date startTime) {
		each(d -> d.initAnalysis(analysisId, testCase, testCaseId, startTime));
	}

	@Override
	public void closeAnalysis(final String duration, final Date endTime, final String logfile) {
		each(d -> d.closeAnalysis(duration, endTime, logfile));
	}

	@Override
	public void createSubtest(final String label, final String valuation, final Date startTime,
			final String threadId, final String subtestType) {
		each(d -> d.createSubtest(label, valuation, startTime, threadId, subtestType));
	}

	@Override
	public void addSubTestItem(final String label, final String value, final String threadId) {
		each(d -> d.addSubTestItem(label, value, threadId));
	}

	@Override
	public void setSubTestValuation(final String valuation, final String threadId) {
		each(d -> d.setSubTestValuation(valuation, threadId));
	}

	@Override
	public void addError(final String name, final String description, final Date time) {
		each(d -> d.addError(name, description, time));
	}

	@Override
	public void addMetaDataItem(final String label, final String value, final String... categories) {
		each(d -> d.addMetaDataItem(label, value, categories));
	}

	@Override
	public void overwriteMetaDataItem(final String label, final String value, final String... categories) {
		each(d -> d.overwriteMetaDataItem(label, value, categories));
	}

	@Override
	public void addStep(final Integer repetition, final String sequenceName, final String sequenceDescription,
			final String parameterName, final String parameterSetDescription) {
		each(d -> d.addStep(repetition, sequenceName, sequenceDescription, parameterName, parameterSetDescription));
	}

	@Override
	public void setTestValuation(final String valuation) {
		each(d -> d.setTestValuation(valuation));
	}

	@Override
	public void setTestComment(final String comment) {
		each(d -> d.setTestComment(comment));
	}

	@Override
	public void unregisterThread(final String threadId) {
		each(d -> d.unregisterThread(threadId));
	}

	@Override
	public void appendMeasureData(final String identifier, final String description) {
		each(d -> d.appendMeasureData(identifier, description));
	}

	@Override
	public void addSignalData(final String identifier, final String signalName, final String data) {
		each(d -> d.addSignalData(identifier, signalName, data));
	}

	@Override
	public void appendPlaceholderMeasurement(final String identifier, final String description) {
		each(d -> d.appendPlaceholderMeasurement(identifier, description));
	}

	@Override
	public void addMeasurementMetadata(final String identifier, final String label, final String value,
			final String... category) {
		each(d -> d.addMeasurementMetadata(identifier, label, value, category));
	}

	@Override
	public void addMeasureView(final String identifier, final String view) {
		each(d -> d.addMeasureView(identifier, view));
	}

	@Override
	public void showLegend(final String identifier, final String view) {
		each(d -> d.showLegend(identifier, view));
	}

	@Override
	public void setSystemsMode(final String identifier, final String view, final int mode) {
		each(d -> d.setSystemsMode(identifier, view, mode));
	}

	@Override
	public void setVisibleForReport(final String identifier, final String view) {
		each(d -> d.setVisibleForReport(identifier, view));
	}

	@Override
	public void setMainCursor(final String identifier, final String view, final String state, final String x,
			final String signal) {
		each(d -> d.setMainCursor(identifier, view, state, x, signal));
	}

	@Override
	public void setTraceCursor(final String identifier, final String view, final String state, final String x,
			final String signal) {
		each(d -> d.setTraceCursor(identifier, view, state, x, signal));
	}

	@Override
	public void setSignalState(final String identifier, final String view, final String signal,
			final String state) {
		each(d -> d.setSignalState(identifier, view, signal, state));
	}

	@Override
	public void setAllSignalState(final String identifier, final String view, final String state) {
		each(d -> d.setAllSignalState(identifier, view, state));
	}

	@Override
	public void setSignalSystem(final String identifier, final String view, final String signal,
			final String system) {
		each(d -> d.setSignalSystem(identifier, view, signal, system));
	}

	@Override
	public void setSystemRange(final String identifier, final String view, final String system,
			final String min, final String max) {
		each(d -> d.setSystemRange(identifier, view, system, min, max));
	}

	/**
	 * When flag is set, hands the file to the report target, to be deleted once all futures allow it.
	 *
	 * @param path
	 *            the file
	 * @param futures
	 *            the delegates' answers
	 * @param flag
	 *            whether the file is to be deleted at all
	 */
	protected void deleteLater(final String path, final List<FutureBoolean> futures, final boolean flag) {
		if (flag) {
			reportTarget.addForLaterDelete(path, futures);
		}
	}

	private void each(final Consumer<ITestCaseReportTarget> call) {
		Delegates.each(log, delegates, call);
	}
}
