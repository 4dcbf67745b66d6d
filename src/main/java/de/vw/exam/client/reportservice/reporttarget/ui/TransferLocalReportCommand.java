/*
 * Handles a workbench command by starting one background transfer job per selected local report.
 * The local storage directory is read from the report service preferences once and passed to each
 * job, together with the active view if it is a LocalStorageView.
 */
package de.vw.exam.client.reportservice.reporttarget.ui;

import de.vw.exam.client.reportservice.api.ReportServicePreferences;
import de.vw.exam.client.reportservice.reporttarget.localreport.LocalReportJson;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Command to transfer the selected local reports.
 */
public class TransferLocalReportCommand extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // Throws ExecutionException when there is no current selection. The cast expects a
        // structured selection, such as one coming from a tree or table viewer.
        IStructuredSelection selection = (IStructuredSelection) HandlerUtil.getCurrentSelectionChecked(event);

        String localStorageDir = new ReportServicePreferences().getLocalStoragePath();
        Path localStoragePath = Paths.get(localStorageDir);

        // Stays null when another part is active; the jobs then still transfer and delete, but
        // skip refreshing the view.
        LocalStorageView view = null;
        IWorkbenchPart part = HandlerUtil.getActivePartChecked(event);
        if (part instanceof LocalStorageView) {
            view = (LocalStorageView) part;
        }

        // transfer the work to a background job
        for (Object obj: selection.toArray()) {
            // Selected entries of any other type are skipped without a job.
            if (obj instanceof LocalReportJson) {
                LocalReportJson localReport = (LocalReportJson) obj;
                TransferLocalReportJob job = new TransferLocalReportJob(localReport, localStoragePath, view);
                job.setUser(true); // interacting with the user, show progress dialog
                job.schedule();
            }
        }
        return null;
    }
}
