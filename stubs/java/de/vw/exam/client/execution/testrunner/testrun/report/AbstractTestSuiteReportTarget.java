// Stand-in for the host test runner's report framework: base of a report's suite node.
package de.vw.exam.client.execution.testrunner.testrun.report;

import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.client.utilities.util.log.Logger;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;
import de.vw.exam.shared.common.util.FutureBoolean;

import java.util.Date;
import java.util.Map;

/**
 * Base of a suite node: keeps its report target and report path and writes the standard metadata.
 */
public abstract class AbstractTestSuiteReportTarget implements ITestSuiteReportTarget {

	/** Answer to the caller: the file may be deleted now. */
	public static final FutureBoolean DELETE_IMMEDIATELY = new FutureBoolean(true);

	/** Answer to the caller: the file must be kept. */
	public static final FutureBoolean DO_NOT_DELETE = new FutureBoolean(false);

	/** The report target this node belongs to. */
	protected final IReportTarget reportTarget;

	/** The report path given to initReport. */
	protected String reportPath;

	private final Logger log;

	/**
	 * @param reportTarget
	 *            the report target this node belongs to
	 */
	public AbstractTestSuiteReportTarget(final IReportTarget reportTarget) {
		this(reportTarget, null);
	}

	/**
	 * @param reportTarget
	 *            the report target this node belongs to
	 * @param log
	 *            the logger to use, or null for one named after the class
	 */
	public AbstractTestSuiteReportTarget(final IReportTarget reportTarget, final Logger log) {
		this.reportTarget = reportTarget;
		this.log = log == null ? Log.logger(this) : log;
	}

	/** @return the report target this node belongs to */
	public IReportTarget getReportTarget() {
		return reportTarget;
	}

	/** Keeps the report path. */
	@Override
	public void initReport(final TestSuiteType suite, final String reportName, final String reportPath,
			final Date startTime) {
		this.reportPath = reportPath;
		log.info("Report " + reportName + " started, path " + reportPath);
	}

	/**
	 * Writes the host name and user of the run, and the extra items given, under the category.
	 *
	 * @param suite
	 *            the suite
	 * @param category
	 *            the metadata category
	 * @param data
	 *            the run's data
	 * @param codePath
	 *            the code path
	 * @param extraItems
	 *            further label/value pairs, or null
	 */
	protected void addSysConfigMetadataitem(final TestSuiteType suite, final String category,
			final TestRunData data, final String codePath, final Map<String, String> extraItems) {
		addItem("HostName", data.getHostName(), category);
		addItem("User", data.getUser(), category);
		addItems(extraItems, category);
	}

	/**
	 * Writes the suite's id and description under the category.
	 *
	 * @param suite
	 *            the suite
	 * @param category
	 *            the metadata category
	 */
	protected void addModelConfigMetadataitem(final TestSuiteType suite, final String category) {
		addItem("TestSuiteId", suite.getId(), category);
		addItem("TestSuiteDescription", suite.getDescription(), category);
	}

	/**
	 * Writes the code path, and the extra items given, under the category.
	 *
	 * @param suite
	 *            the suite
	 * @param category
	 *            the metadata category
	 * @param codePath
	 *            the code path
	 * @param extraItems
	 *            further label/value pairs, or null
	 */
	protected void addCodeSyncMetadataitem(final TestSuiteType suite, final String category,
			final String codePath, final Map<String, String> extraItems) {
		addItem("CodePath", codePath, category);
		addItems(extraItems, category);
	}

	private void addItems(final Map<String, String> items, final String category) {
		if (items != null) {
			items.forEach((label, value) -> addItem(label, value, category));
		}
	}

	private void addItem(final String label, final String value, final String category) {
		if (value != null) {
			addMetaDataItem(label, value, category);
		}
	}
}
