/*
 * Transfers one local report to the report service off the UI thread, then deletes it from local
 * storage and asks the view to refresh. Progress is split into 20 units: 19 are handed to the
 * transfer and 1 covers the deletion. Deletion happens only after the transfer returns normally,
 * so a cancelled or failed transfer leaves the report on disk. Every failure is logged rather than
 * reported through the returned status.
 */
package de.vw.exam.client.reportservice.reporttarget.ui;

import de.vw.exam.client.execution.testrunner.api.util.TestrunUserUtil;
import de.vw.exam.client.reportservice.api.ReportServiceException;
import de.vw.exam.client.reportservice.reporttarget.localreport.LocalReportJson;
import de.vw.exam.client.reportservice.reporttarget.localreport.LocalReportTransfer;
import de.vw.exam.client.utilities.rpc.security.AuthenticationException;
import de.vw.exam.client.utilities.util.log.Log;

import java.io.IOException;
import java.nio.file.Path;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.PlatformUI;

/**
 * Job to transfer a local report over to the report service.
 */
public class TransferLocalReportJob extends Job {

    private final LocalReportJson localReport;
    private final Path localStorageDir;
    private final LocalStorageView view;

    /**
     * Constructor.
     */
    public TransferLocalReportJob(LocalReportJson localReport, Path localStorageDir, LocalStorageView view) {
        super("Transfer Report " + localReport.getName());
        this.localReport = localReport;
        this.localStorageDir = localStorageDir;
        this.view = view;
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
        SubMonitor mon = SubMonitor.convert(monitor, "Transfer Report " + localReport.getName() + " to ReportService", 20);

        try {
            LocalReportTransfer transfer = new LocalReportTransfer(TestrunUserUtil.getExecutingUser(), localReport, localStorageDir);
            // The transfer runs as the user currently executing tests. Any exception caught below
            // jumps past the deletion, so the local copy is kept.
            transfer.transfer(mon.newChild(19), true);
            Log.logger(this).info("Transfer of Report " + localReport.getName() + " completed successfully.");

            // lets remove the report from the local storage
            mon.subTask("Delete local Report");
            try {
                // A deletion failure is only logged. The transfer still counts as done, but the
                // view is not refreshed, so the report stays listed.
                localReport.delete(localStorageDir);
                refreshUI();
            } catch (IOException e) {
                Log.logger(this).error("Could not delete Local Report. " + e.getMessage(), e);
            }
            mon.worked(1);
        } catch (CancellationException e) {
            Log.logger(this).warn("Transfer of Report " + localReport.getName() + " cancelled by user.", e);
        } catch (IOException | CoreException | AuthenticationException | TimeoutException | ReportServiceException | RuntimeException e) {
            Log.logger(this).error("Error during transfer of Report " +  localReport.getName() + ". " + e.getMessage(), e);
        } finally {
            // Closes the caller's monitor on every path, including cancellation and errors.
            monitor.done();
        }
        // Returns OK even after a logged failure, so no error reaches the job framework through
        // the status.
        return Status.OK_STATUS;
    }

    private void refreshUI() {
        if (view != null) {
            // The job runs on a worker thread, and SWT widgets may only be touched on the display
            // thread, hence the asynchronous hand-off; the job does not wait for the refresh.
            PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
                // refresh the view so it does not show the report any longer
                view.refresh();
            });
        }
    }
}
