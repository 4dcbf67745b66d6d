// Stand-in for the file service's client library: waits for several uploads, reporting progress.
package de.vw.exam.client.reportservice.api.fileservice;

import de.vw.exam.client.utilities.util.log.Log;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Waits for a set of uploads.
 */
public class MultiTransferStatusReporter {

	private final List<FileTransferStatus> statuses;

	public MultiTransferStatusReporter(final List<FileTransferStatus> statuses) {
		this.statuses = statuses;
	}

	/**
	 * Waits for every upload, ticking the monitor once per file; failures are logged, not thrown.
	 */
	public void waitForAndReport(final IProgressMonitor monitor, final String title) {
		monitor.beginTask(title, statuses.size());
		try {
			for (final FileTransferStatus status : statuses) {
				monitor.subTask(title + ": " + status.getKey());
				try {
					status.waitForCompletion();
				} catch (final RuntimeException e) {
					Log.logger(this).warn(e.getMessage());
				}
				monitor.worked(1);
			}
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			monitor.done();
		}
	}
}
