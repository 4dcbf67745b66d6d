/*
 * Handles the delete command for reports selected in the local storage list. It asks the user to
 * confirm, removes each selected local report from the storage directory set in the preferences,
 * and then reloads the view if it is the active part. A failure on one report is logged, and the
 * loop goes on with the rest.
 */
package de.vw.exam.client.reportservice.reporttarget.ui;

import de.vw.exam.client.reportservice.api.ReportServicePreferences;
import de.vw.exam.client.reportservice.reporttarget.localreport.LocalReportJson;
import de.vw.exam.client.utilities.util.log.Log;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class DeleteLocalReportCommand extends AbstractHandler {

    @Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {

        // getCurrentSelectionChecked throws ExecutionException when there is no current selection,
        // and the cast assumes the selection is structured, as the table viewer's selection is.
        final IStructuredSelection selection = (IStructuredSelection) HandlerUtil.getCurrentSelectionChecked(event);

        final String localStorageDir = new ReportServicePreferences().getLocalStoragePath();
        final Path localStoragePath = Paths.get(localStorageDir);

        final Object[] reports = selection.toArray();
        final int count = reports.length;

        // An empty selection does nothing: no dialog is shown and no refresh happens.
        if (count > 0) {

            // One item gives "Report" and three give "3 Reports", so the question reads "Do you
            // really want to delete the selected 3 Reports?".
            String message = "Report";
            if (count > 1) {
                message = count + " Reports";
            }
            // openQuestion returns false on No or when the dialog is closed, so the command
            // returns before any file is touched.
            if (!MessageDialog.openQuestion(HandlerUtil.getActiveShellChecked(event),
                                            "Confirm delete",
                                            String.format("Do you really want to delete the selected %s?", message)))
                return null;

            // Elements that are not LocalReportJson, such as the placeholder text row, are
            // skipped, although the dialog text still counted them.
            for (final Object obj: reports) {
                if (obj instanceof LocalReportJson) {
                    delete(localStoragePath, (LocalReportJson) obj);
                }
            }
            // The reload happens only when the active part is LocalStorageView, and
            // getActivePartChecked throws if there is no active part.
            final IWorkbenchPart part = HandlerUtil.getActivePartChecked(event);
            if (part instanceof LocalStorageView) {
                ((LocalStorageView) part).refresh();
            }
        }
        return null;
    }

    /**
     * Catches the IOException so that one failed report does not stop the deletion of the others,
     * and logs the error with its message.
     */
    private void delete(final Path localStoragePath, final LocalReportJson localReport) {
        try {
            localReport.delete(localStoragePath);
        } catch (final IOException e) {
            Log.logger(this).error("Could not delete File. " + e.getMessage(), e);
        }
    }
}
