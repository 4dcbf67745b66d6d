/*
 * Fans suite-level report calls out to an array of delegate suite targets and shares one
 * FileHandler and one ErrorReporter with every group target it creates. init must run before any
 * other call, because the handler and reporter fields are null until then and almost every method
 * uses them. Each call to a delegate sits in its own try block, so a RuntimeException from one
 * delegate goes to the ErrorReporter and the remaining delegates are still called. File-carrying
 * calls first register the file with the handler, then forward the call and pass the delegates'
 * FutureBoolean results to deleteLater. dispose closes the report and removes the local report
 * directory only when no direct error was counted.
 */
package de.vw.exam.client.reportservice.reporttarget.global;

import de.vw.exam.client.execution.testrunner.testrun.report.IReportTarget;
import de.vw.exam.client.execution.testrunner.testrun.report.MultiTestSuiteReportTarget;
import de.vw.exam.client.reportservice.api.ReportServicePreferences;
import de.vw.exam.client.reportservice.reporttarget.ErrorReporter;
import de.vw.exam.client.reportservice.reporttarget.FileDescriptor;
import de.vw.exam.client.reportservice.reporttarget.FileHandler;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;
import de.vw.exam.shared.common.util.FutureBoolean;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.CoreException;

public class ReportServiceSuiteMultiTarget extends MultiTestSuiteReportTarget implements IReportServiceSuiteTarget {

    /**
     * The same array reference given to the constructor and to super; it is assigned, not copied.
     */
    private final IReportServiceSuiteTarget[] delegates;
    /**
     * Set only by init; every method that touches files dereferences it.
     */
    private FileHandler fileHandler;
    private ErrorReporter errorReporter;

    public ReportServiceSuiteMultiTarget(final IReportTarget reportTarget, final IReportServiceSuiteTarget[] delegates) {
        super(reportTarget, Log.logger(ReportServiceSuiteMultiTarget.class), delegates);
        this.delegates = delegates;
    }

    /**
     * Must be called before initReport, addGroup or any file method.
     */
    @Override
    public void init(final FileHandler handler, final ErrorReporter reporter) {
        this.fileHandler = handler;
        this.errorReporter = reporter;
    }

    @Override
    public void initReport(final TestSuiteType suite, final String reportName, final String newReportPath,
            final Date startTime) {
        // A fresh preferences object is built on each call to read the local storage root; with
        // root /data and reportName "Run1" the directory is /data/Run1.
        final ReportServicePreferences preferences = new ReportServicePreferences();
        final Path localReportPath = Paths.get(preferences.getLocalStoragePath()).resolve(reportName);
        try {
            // createDirectories also creates missing parents and does not fail when the directory
            // already exists.
            Files.createDirectories(localReportPath);
            // The prefix is the start time in epoch milliseconds, an underscore, then the machine
            // name, e.g. 1700000000000 and "HOST1" give "1700000000000_HOST1". If COMPUTERNAME is
            // unset, getenv returns null and the prefix ends in "null".
            final String prefix = startTime.getTime() + "_" + System.getenv("COMPUTERNAME");
            this.fileHandler.init(localReportPath, prefix);
        } catch (IOException e) {
            // On failure fileHandler.init is skipped, yet super.initReport below still runs.
            this.errorReporter.handleGlobalError(e);
        }
        super.initReport(suite, reportName, newReportPath, startTime);
    }

    @Override
    public ReportServiceGroupMultiTarget addGroup(final boolean isAdminGroup) {

        // index advances only on success, so a delegate that throws leaves no entry. Later results
        // move forward, and the unfilled slots at the end are cut off.
        int index = 0;
        // Sized for the case where every delegate succeeds.
        final IReportServiceGroupTarget[] newDelegates = new IReportServiceGroupTarget[delegates.length];
        for (final IReportServiceSuiteTarget target : delegates) {
            try {
                final IReportServiceGroupTarget groupTarget = target.addGroup(isAdminGroup);
                // Each group delegate gets the suite's handler and reporter, so every level
                // registers files with the same handler.
                groupTarget.init(this.fileHandler, this.errorReporter);
                newDelegates[index++] = groupTarget;
            } catch (RuntimeException e) {
                this.errorReporter.handleGlobalError(e);
            }
        }
        // With three delegates where the second throws, index ends at 2 and the copy holds the
        // first and third group targets.
        final ReportServiceGroupMultiTarget result = new ReportServiceGroupMultiTarget(this.getReportTarget(), Arrays.copyOf(newDelegates, index));
        result.init(this.fileHandler, this.errorReporter);
        return result;
    }

    @Override
    public void dispose(final String logfilePath, final boolean writeOverviewEntry) {
        // A logfilePath of "out/run" gives out/run/index.html.
        final Path logfile = Paths.get(logfilePath, "index.html");
        try {
            // If manage throws, closeReport is skipped for all delegates.
            final FileDescriptor desc = fileHandler.manage(logfile);
            closeReport(desc);
        } catch (IOException | CoreException ex) {
            this.errorReporter.handleGlobalError("Unable to save Report logfile", ex);
        }
        // deleteFiles is only called when the wrapped target implements IReportServiceTarget.
        if (this.reportTarget instanceof IReportServiceTarget) {
            ((IReportServiceTarget) this.reportTarget).deleteFiles();
        }
        if (this.errorReporter.getDirectErrorCount() == 0) {
            // only when no error occured
            final Path localStorage = this.fileHandler.getLocalReportDir();
            try {
                // Reverse order puts each path after everything beneath it, so files and
                // subdirectories are deleted before their parent directory.
                Files.walk(localStorage)
                        .sorted(Comparator.reverseOrder())
                        .map(Path::toFile)
                        .forEach(File::delete);
            } catch (IOException e) {
                String message = "Unable to delete Report from local storage " + localStorage.toString() + ". ";
                // This failure goes to handleXmlError rather than handleGlobalError.
                this.errorReporter.handleXmlError(message + e.getMessage(), e);
            }
        }
    }

    //close report
    @Override
    public FutureBoolean closeReport(final FileDescriptor logfile) {
        // Holds one entry per delegate that did not throw, so it can be shorter than delegates.
        final List<FutureBoolean> mayDelete = new ArrayList<>(delegates.length);
        for (final IReportServiceSuiteTarget target : delegates) {
            try {
                mayDelete.add(target.closeReport(logfile));
            } catch (RuntimeException e) {
                this.errorReporter.handleGlobalError(e);
            }
        }
        deleteLater(fileHandler.getFilePath(logfile).toString(), mayDelete, true);
        // Whatever the delegates return, the caller receives DO_NOT_DELETE; their results go only
        // to deleteLater.
        return DO_NOT_DELETE;
    }

    //append attachment
    @Override
    public FutureBoolean appendAttachment(final String filename, final String description,
            final boolean deleteFile, final String uuid) {
        final File file = new File(filename);
        // A missing path or a directory is reported and nothing is registered or forwarded.
        if (!file.exists() || file.isDirectory()) {
            this.errorReporter.handleGlobalError("File " + filename + " does not exist or is a directory");
            return DO_NOT_DELETE;
        }
        try {
            final Path filePath = file.toPath();
            final FileDescriptor desc = this.fileHandler.manage(filePath);
            final List<FutureBoolean> mayDelete = new ArrayList<>(delegates.length);
            for (final IReportServiceSuiteTarget target : delegates) {
                try {
                    // Delegates receive the original filename string, not the managed descriptor.
                    mayDelete.add(target.appendAttachment(filename, description, deleteFile, uuid));
                } catch (RuntimeException e) {
                    this.errorReporter.handleGlobalError(e);
                }
            }
            deleteLater(fileHandler.getFilePath(desc).toString(), mayDelete, true);
        } catch (IOException | CoreException ex) {
            this.errorReporter.handleGlobalError("Unable to append Attachment", ex);
        }
        // Returned both after success and after manage throws.
        return DELETE_IMMEDIATELY;
    }

    /**
     * When isFile is true, dataOrFilePath is a path and is passed as both filename and name;
     * otherwise the string itself is the teach content.
     */
    public FutureBoolean teachData(final String uuid, final String identifier, int callstack, final String dataOrFilePath,
            final boolean isFile, final boolean deleteFile) {
        if (isFile) {
            return teachFile(uuid, identifier, callstack, dataOrFilePath, dataOrFilePath, deleteFile);
        }

        try {
            // Inline content is encoded as UTF-8 bytes and stored as a managed file.
            final FileDescriptor desc = this.fileHandler.manage(dataOrFilePath.getBytes(StandardCharsets.UTF_8));
            // The FutureBoolean from the fan-out is discarded; the caller always receives
            // DELETE_IMMEDIATELY.
            teachFile(desc, uuid, identifier, callstack);
        } catch (CoreException | IOException ex) {
            this.errorReporter.handleGlobalError("Cannot write teach data. " + ex.getMessage(), ex);
        }
        return DELETE_IMMEDIATELY;
    }

    public FutureBoolean teachFile(final String uuid, final String identifier, int callstack, final String filename, final String name, final boolean deleteFile) {
        try {
            // Registers the existing file at filename with the handler; an IOException or
            // CoreException skips the fan-out.
            final FileDescriptor desc = this.fileHandler.manage(Paths.get(filename));
            teachFile(desc, uuid, identifier, callstack);
        } catch (IOException | CoreException ex) {
            this.errorReporter.handleGlobalError("Cannot write teach data. " + ex.getMessage(), ex);
        }
        return DELETE_IMMEDIATELY;
    }

    @Override
    public FutureBoolean teachFile(final FileDescriptor fileDescriptor, final String uuid, final String identifier, int callstack) {

        // Every teach path ends here, with a descriptor the handler already manages.
        final List<FutureBoolean> mayDelete = new ArrayList<>(delegates.length);
        for (final IReportServiceSuiteTarget target : delegates) {
            try {
                mayDelete.add(target.teachFile(fileDescriptor, uuid, identifier, callstack));
            } catch (RuntimeException e) {
                this.errorReporter.handleGlobalError(e);
            }
        }
        deleteLater(this.fileHandler.getFilePath(fileDescriptor).toString(), mayDelete, true);
        return DO_NOT_DELETE;
    }

}
