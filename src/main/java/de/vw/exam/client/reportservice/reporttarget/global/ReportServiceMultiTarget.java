package de.vw.exam.client.reportservice.reporttarget.global;

import de.vw.exam.client.execution.testrunner.preferences.ReportServiceTargetPreferences;
import de.vw.exam.client.execution.testrunner.testrun.report.AbstractReportTarget;
import de.vw.exam.client.execution.testrunner.testrun.report.IReportTarget;
import de.vw.exam.client.reportservice.reporttarget.ErrorReporter;
import de.vw.exam.client.reportservice.reporttarget.FileHandler;
import de.vw.exam.client.reportservice.reporttarget.direct.ReportServiceDirectTarget;
import de.vw.exam.client.reportservice.reporttarget.xml.ReportServiceXMLTarget;
import de.vw.exam.shared.common.util.FutureBoolean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * ReportService implementation by using several reporting back ends. The direct ReportService
 * target is always used; if the local storage preference is switched on, an XML target is used
 * additionally.
 * 
 * The ReportService target is a normal target with corresponding implementation for the suite,
 * group and test nodes.
 */
public class ReportServiceMultiTarget extends AbstractReportTarget implements IReportServiceTarget {

	/** The targets multiplexed by this multi target. */
	private List<IReportServiceTarget> targets = new ArrayList<>();

	/**
	 * Files kept for later deletion, each with the futures signalling whether its transfer succeeded.
	 */
	private final Map<String, List<FutureBoolean>> toDeleteLater = new HashMap<>();

	/**
	 * Whether the ReportService target is switched on in the preferences.
	 * 
	 * @return true if active
	 */
	public boolean isActive() {
		return new ReportServiceTargetPreferences().isReportServiceTargetActive();
	}

	/**
	 * Sets up a new report.
	 */
	@Override
	public IReportServiceSuiteTarget getNewReport() {
		// Targets are created only on the first call; later reports reuse the same instances. The
		// local storage preference is read only at that point, so a later change does not affect
		// this instance.
		if (targets.isEmpty()) {
			targets.add(new ReportServiceDirectTarget());
			if (new ReportServiceTargetPreferences().isLocalStorageActive()) {
				targets.add(new ReportServiceXMLTarget());
			}
		}
		// shared by all targets of this report
		final ErrorReporter errorReporter = new ErrorReporter();
		final FileHandler fileHandler = new FileHandler();
		int i = 0;
		final IReportServiceSuiteTarget[] testSuiteReportTargets = new IReportServiceSuiteTarget[targets.size()];
		for (final IReportServiceTarget target : targets) {
			// Unlike the group multi target, exceptions are not caught here, so one failing target
			// aborts the whole report setup.
			final IReportServiceSuiteTarget suiteTarget = target.getNewReport();
			suiteTarget.init(fileHandler, errorReporter);
			testSuiteReportTargets[i++] = suiteTarget;
		}
		final IReportServiceSuiteTarget result = new ReportServiceSuiteMultiTarget(this,
				testSuiteReportTargets);
		result.init(fileHandler, errorReporter);
		return result;
	}

	/**
	 * Dispose.
	 */
	@Override
	public void dispose() {
		// A failing target is logged and the others are still disposed. File deletion runs
		// afterwards in every case.
		for (final IReportTarget target : targets) {
			try {
				target.dispose();
			} catch (final RuntimeException e) {
				error(target, e);
			}
		}
		deleteFiles();
	}

	/**
	 * Deletes all registered files unless a finished future reports a failed transfer.
	 */
	@Override
	public void deleteFiles() {
		for (final Map.Entry<String, List<FutureBoolean>> entry : toDeleteLater.entrySet()) {
			boolean canDelete = true;
			for (final FutureBoolean future : entry.getValue()) {
				try {
					// a future that is done with false keeps the file
					if (future.isDone() && !future.get()) {
						canDelete = false;
						break;
					}
				} catch (InterruptedException | ExecutionException ignore) { // NOSONAR
					// a failure to obtain the result does not keep the file
				}
			}
			if (canDelete) {
				deleteFile(entry.getKey());
			}
		}
		// All entries are dropped, including kept files, so those files are never looked at again.
		toDeleteLater.clear();
	}

	/**
	 * Deletes the registered files whose futures are all done with true.
	 */
	@Override
	public void deleteDeterminedFiles() {
		for (final Iterator<Map.Entry<String, List<FutureBoolean>>> it = toDeleteLater.entrySet()
				.iterator(); it.hasNext();) {
			final Map.Entry<String, List<FutureBoolean>> entry = it.next();
			boolean canDelete = true;
			for (final FutureBoolean future : entry.getValue()) {
				try {
					// Every future must be finished with true before the file is deleted. An entry
					// with a pending future stays for a later call. An empty list deletes the file
					// at once.
					if (!future.isDone() || !future.get()) {
						canDelete = false;
						break;
					}
				} catch (InterruptedException | ExecutionException ignore) { // NOSONAR
					// a failure to obtain the result does not keep the file
				}
			}
			if (canDelete) {
				// Removing through the iterator avoids a ConcurrentModificationException while the
				// map is being walked.
				it.remove();
				deleteFile(entry.getKey());
			}
		}
	}

	/**
	 * Deletes a file. Also marks as delete-on-exit if the own deletion fails.
	 * 
	 * @param key
	 *            The location of the file
	 */
	private static void deleteFile(final String key) {
		final File temp = new File(key);
		// delete returns false if the file is missing or locked. deleteOnExit then retries when
		// the JVM exits.
		if (!temp.delete()) {
			// file may still be in use
			temp.deleteOnExit();
		}
	}

	/**
	 * The description of this target.
	 * 
	 * @return the description
	 */
	public String getTargetDescription() {
		return "EXAM ReportService multi-target";
	}

	/**
	 * Ignores the given map.
	 * 
	 * @param toDelete
	 *            the files to delete later
	 * @return this target
	 */
	public IReportTarget setToDeleteLater(final Map<String, List<FutureBoolean>> toDelete) {
		return this;
	}

	/**
	 * Registers a file for later deletion.
	 * 
	 * @param filePath
	 *            the file path
	 * @param mayDelete
	 *            the futures signalling whether the file may be deleted
	 */
	public void addForLaterDelete(final String filePath, final List<FutureBoolean> mayDelete) {
		// A second registration for the same path replaces the earlier futures instead of merging
		// with them.
		toDeleteLater.put(filePath, mayDelete);
	}
}
