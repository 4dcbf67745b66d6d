/*
 * Fans test-case-level report calls out to an array of delegate test targets, with the same
 * per-delegate error isolation and deleteLater hand-off as the suite level. It also owns a
 * MeasurementHandler that holds measurements by identifier. Before appendMeasureData,
 * appendMeasurement or appendPlaceholderMeasurement creates an entry, any open measurement with
 * that identifier is closed and sent through finalizeMeasurement. closeTest finalizes all
 * remaining measurements before the logfile is saved. repeatTest builds a sibling multi-target
 * with its own MeasurementHandler and the same FileHandler and ErrorReporter. The measure-view
 * methods pass the name through ReportUtils.stripOffXmlExtension and replace a blank view name
 * with DEFAULT_VIEW_NAME before calling super.
 */
package de.vw.exam.client.reportservice.reporttarget.global;

import de.vw.exam.client.execution.testrunner.testrun.report.IReportTarget;
import de.vw.exam.client.execution.testrunner.testrun.report.MultiTestCaseReportTarget;
import de.vw.exam.client.execution.testrunner.testrun.report.ReportUtils;
import de.vw.exam.client.reportservice.reporttarget.DMeasureDescriptor;
import de.vw.exam.client.reportservice.reporttarget.ErrorReporter;
import de.vw.exam.client.reportservice.reporttarget.FileDescriptor;
import de.vw.exam.client.reportservice.reporttarget.FileHandler;
import de.vw.exam.client.reportservice.reporttarget.MDF4Descriptor;
import de.vw.exam.client.reportservice.reporttarget.MeasurementDescriptor;
import de.vw.exam.client.reportservice.reporttarget.MeasurementHandler;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.shared.common.util.FutureBoolean;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.CoreException;

public class ReportServiceTestMultiTarget extends MultiTestCaseReportTarget implements IReportServiceTestTarget {

    /**
     * The same array reference given to the constructor and to super.
     */
    private final IReportServiceTestTarget[] delegates;
    private FileHandler fileHandler;
    /**
     * Null until init; get, closeMeasurement and the create methods all key measurements by the
     * identifier string.
     */
    private MeasurementHandler measureHandler;
    private ErrorReporter errorReporter;

    public ReportServiceTestMultiTarget(final IReportTarget reportTarget, final IReportServiceTestTarget[] delegates) {
        super(reportTarget, Log.logger(ReportServiceTestMultiTarget.class), delegates);
        this.delegates = delegates;
    }

    /**
     * Must be called before any other method; repeatTest calls it on the target it returns.
     */
    @Override
    public void init(final FileHandler handler, final MeasurementHandler measurementHandler, final ErrorReporter reporter) {
        this.fileHandler = handler;
        this.measureHandler = measurementHandler;
        this.errorReporter = reporter;
    }

    @Override
    public ReportServiceTestMultiTarget repeatTest() {

        int index = 0;
        final IReportServiceTestTarget[] newDelegates = new IReportServiceTestTarget[delegates.length];
        // A new handler per repetition keeps the repeated test's measurements apart from this
        // test's, while both still store files through the same FileHandler.
        final MeasurementHandler measurementHandler = new MeasurementHandler(this.fileHandler);
        for (final IReportServiceTestTarget target : delegates) {
            try {
                final IReportServiceTestTarget testTarget = target.repeatTest();
                // Every surviving delegate shares the new measurement handler, so they see the
                // same measurements.
                testTarget.init(this.fileHandler, measurementHandler, this.errorReporter);
                // As in addGroup, a delegate that throws leaves no slot: newDelegates is cut to
                // the delegates that succeeded.
                newDelegates[index++] = testTarget;
            } catch (RuntimeException e) {
                this.errorReporter.handleGlobalError(e);
            }
        }
        final ReportServiceTestMultiTarget result = new ReportServiceTestMultiTarget(this.getReportTarget(), Arrays.copyOf(newDelegates, index));
        // The returned target gets the same new handler as its delegates.
        result.init(this.fileHandler, measurementHandler, this.errorReporter);
        return result;
    }

    @Override
    public void closeTest(final String duration, final Date endTime, final String logfile) {
        // Each open measurement is closed and finalized in turn; an IOException for one is
        // reported and the loop goes on to the next.
        for (final String identifier : this.measureHandler.getIdentifiers()) {
            try {
                final MeasurementDescriptor md = this.measureHandler.closeMeasurement(identifier);
                // Calls this class's finalizeMeasurement, which fans out to every delegate.
                finalizeMeasurement(identifier, md);
            } catch (IOException e) {
                this.errorReporter.handleGlobalError("Could not finalize measurement. " + e.getMessage(), e);
            }
        }
        final Path logfilePath = Paths.get(logfile);
        try {
            // Measurements are finalized before the logfile is registered and closeTest is
            // forwarded.
            final FileDescriptor desc = this.fileHandler.manage(logfilePath);
            // The returned FutureBoolean is discarded here.
            closeTest(duration, endTime, desc);
        } catch (IOException | CoreException ex) {
            this.errorReporter.handleGlobalError("Could not save logfile. " + ex.getMessage(), ex);
        }
        // Uses deleteDeterminedFiles, unlike the suite level, which calls deleteFiles.
        if (this.reportTarget instanceof IReportServiceTarget) {
            ((IReportServiceTarget) this.reportTarget).deleteDeterminedFiles();
        }
    }

    //close test
    @Override
    public FutureBoolean closeTest(final String duration, final Date endTime, final FileDescriptor logfile) {
        // May end up shorter than delegates if some delegates throw.
        final List<FutureBoolean> mayDelete = new ArrayList<>(delegates.length);
        for (final IReportServiceTestTarget target : delegates) {
            try {
                mayDelete.add(target.closeTest(duration, endTime, logfile));
            } catch (RuntimeException e) {
                this.errorReporter.handleGlobalError(e);
            }
        }
        deleteLater(fileHandler.getFilePath(logfile).toString(), mayDelete, true);
        // Whatever the delegates return, the caller receives DO_NOT_DELETE.
        return DO_NOT_DELETE;
    }

    //append attachment
    @Override
    public FutureBoolean appendAttachment(final String filename, final String description,
            final boolean deleteFile, final String uuid) {
        final File file = new File(filename);
        // A missing path or a directory is reported and DO_NOT_DELETE is returned without
        // forwarding.
        if (!file.exists() || file.isDirectory()) {
            this.errorReporter.handleGlobalError("File " + filename + " does not exist or is a directory");
            return DO_NOT_DELETE;
        }
        try {
            final Path filePath = file.toPath();
            final FileDescriptor desc = this.fileHandler.manage(filePath);
            final List<FutureBoolean> mayDelete = new ArrayList<>(delegates.length);
            for (final IReportServiceTestTarget target : delegates) {
                try {
                    mayDelete.add(target.appendAttachment(filename, description, deleteFile, uuid));
                } catch (RuntimeException e) {
                    this.errorReporter.handleGlobalError(e);
                }
            }
            deleteLater(fileHandler.getFilePath(desc).toString(), mayDelete, true);
        } catch (IOException | CoreException ex) {
            this.errorReporter.handleGlobalError("Unable to append Attachment", ex);
        }
        return DELETE_IMMEDIATELY;
    }

    @Override
    public FutureBoolean appendSubTestAttachment(final String filename, final String description,
            final boolean deleteFile, final String threadId, final String uuid) {
        final File file = new File(filename);
        // Same check as appendAttachment; only the threadId passed to delegates differs.
        if (!file.exists() || file.isDirectory()) {
            this.errorReporter.handleGlobalError("File " + filename + " does not exist or is a directory");
            return DO_NOT_DELETE;
        }
        try {
            final Path filePath = file.toPath();
            final FileDescriptor desc = this.fileHandler.manage(filePath);
            final List<FutureBoolean> mayDelete = new ArrayList<>(delegates.length);
            for (final IReportServiceTestTarget target : delegates) {
                try {
                    mayDelete.add(target.appendSubTestAttachment(filename, description, deleteFile, threadId, uuid));
                } catch (RuntimeException e) {
                    this.errorReporter.handleGlobalError(e);
                }
            }
            deleteLater(fileHandler.getFilePath(desc).toString(), mayDelete, true);
        } catch (IOException | CoreException ex) {
            this.errorReporter.handleGlobalError("Unable to append Attachment", ex);
        }
        return DELETE_IMMEDIATELY;
    }

    @Override
    public void addTestCase(final String name, final String description, final String valuation,
            final String testcaseid, final String testcomment, final Date time, final Object[][] metadata) {

        // metadata is not stored in info; it is passed on as a separate argument.
        final AddTestCaseInfo info = new AddTestCaseInfo()
                .setName(name)
                .setDescription(description)
                .setValuation(valuation)
                .setTestCaseId(testcaseid)
                .setTestcomment(testcomment)
                .setStartTime(time);
        try {
            // An appended test has no logfile, so this fixed text is stored as one through the
            // handler.
            final String logContent = "No logfile available for appended Test";
            final FileDescriptor fd = this.fileHandler.manage(logContent.getBytes(StandardCharsets.UTF_8));
            addTestCase(fd, info, metadata);
        } catch (Exception ex) {
            this.errorReporter.handleGlobalError("Unable to append Test", ex);
        }
    }

    @Override
    public void addTestCase(final FileDescriptor logfile, final AddTestCaseInfo info, final Object[][] metadata) {
        // No deleteLater is registered here; each delegate only receives the descriptor.
        for (final IReportServiceTestTarget target : delegates) {
            try {
                target.addTestCase(logfile, info, metadata);
            } catch (RuntimeException e) {
                this.errorReporter.handleGlobalError(e);
            }
        }
    }

    @Override
    public void appendMeasureData(final String filename, final String description) {
        final String identifier = removeXmlEnding(filename);
        try {
            // A null result means no measurement with this identifier was open.
            final MeasurementDescriptor md = this.measureHandler.closeMeasurement(identifier);
            if (md != null) {
                finalizeMeasurement(identifier, md);
            }
        } catch (IOException e) {
            this.errorReporter.handleGlobalError("Could not finalize measurement. " + e.getMessage(), e);
        }
        // Created only after the old entry is closed, so the identifier then points to the new
        // measurement; super receives the identifier instead of the raw filename.
        this.measureHandler.createDMeasure(identifier, description);
        super.appendMeasureData(identifier, description);
    }

    @Override
    public void addSignalData(final String filename, final String signalName, final String data) {
        final String identifier = removeXmlEnding(filename);
        // Precondition: the identifier must name a measurement created by appendMeasureData. A
        // null result is reported and ignored, and a descriptor of another type fails the cast.
        final DMeasureDescriptor measureDesc = (DMeasureDescriptor) this.measureHandler.get(identifier);
        if (measureDesc == null) {
            this.errorReporter.handleGlobalError("Measurement with identifier " + identifier + " does not exist. Please create it first.");
            return;
        }
        // The signal is stored on the local descriptor and also forwarded to super under the
        // identifier.
        measureDesc.addSignal(signalName, data);
        super.addSignalData(identifier, signalName, data);
    }

    @Override
    public FutureBoolean appendMeasurement(final String name, final String filename, final String description,
            final String type, final boolean deleteFile) {
        final File file = new File(filename);
        // This check runs before any measurement is closed, so a bad path leaves an open
        // measurement untouched.
        if (!file.exists() || file.isDirectory()) {
            this.errorReporter.handleGlobalError("File " + filename + " does not exist or is a directory");
            return DO_NOT_DELETE;
        }

        // The identifier comes from name, not from filename.
        final String identifier = removeXmlEnding(name);
        try {
            final MeasurementDescriptor md = this.measureHandler.closeMeasurement(identifier);
            if (md != null) {
                finalizeMeasurement(identifier, md);
            }
        } catch (IOException e) {
            this.errorReporter.handleGlobalError("Could not finalize measurement. " + e.getMessage(), e);
        }

        try {
            final Path filePath = Paths.get(filename);
            // Registers the file as a new MDF4 measurement; delegates still receive the original
            // filename along with the identifier.
            final MDF4Descriptor measureDesc = this.measureHandler.createMdf4(identifier, filePath);
            final List<FutureBoolean> mayDelete = new ArrayList<>(delegates.length);
            for (final IReportServiceTestTarget target : delegates) {
                try {
                    mayDelete.add(target.appendMeasurement(identifier, filename, description, type, deleteFile));
                } catch (RuntimeException e) {
                    this.errorReporter.handleGlobalError(e);
                }
            }
            // The deleteLater path is the managed copy behind the MDF4 descriptor.
            deleteLater(fileHandler.getFilePath(measureDesc.getFileDescriptor()).toString(), mayDelete, true);
        } catch (IOException e) {
            this.errorReporter.handleGlobalError("Could not create Measurement. " + e.getMessage(), e);
        }

        // Returned both after success and after createMdf4 fails.
        return DELETE_IMMEDIATELY;
    }

    @Override
    public void appendPlaceholderMeasurement(final String name, final String description) {
        final String identifier = removeXmlEnding(name);
        try {
            final MeasurementDescriptor md = this.measureHandler.closeMeasurement(identifier);
            if (md != null) {
                finalizeMeasurement(identifier, md);
            }
        } catch (IOException e) {
            this.errorReporter.handleGlobalError("Could not finalize measurement. " + e.getMessage(), e);
        }
        // The placeholder is registered under the identifier after any earlier entry with that
        // identifier is closed.
        this.measureHandler.createPlaceholder(identifier);
        super.appendPlaceholderMeasurement(identifier, description);
    }

    @Override
    public FutureBoolean finalizeMeasurement(final String identifier, final MeasurementDescriptor desc) {
        // Every delegate is called even when the descriptor has no file behind it.
        final List<FutureBoolean> mayDelete = new ArrayList<>(delegates.length);
        for (final IReportServiceTestTarget target : delegates) {
            try {
                mayDelete.add(target.finalizeMeasurement(identifier, desc));
            } catch (RuntimeException e) {
                this.errorReporter.handleGlobalError(e);
            }
        }
        final FileDescriptor fileDesc = desc.getFileDescriptor();
        // When the descriptor carries no FileDescriptor, nothing is handed to deleteLater.
        if (fileDesc != null) {
            deleteLater(fileHandler.getFilePath(fileDesc).toString(), mayDelete, true);
        }
        return DO_NOT_DELETE;
    }

    @Override
    public void setVisibleForReport(final String filename, final String measureview) {
        // Each of the view methods below normalizes the name and view name the same way and then
        // forwards to super.
        final String identifier = removeXmlEnding(filename);
        final String viewname = translateDefault(measureview);
        super.setVisibleForReport(identifier, viewname);
    }

    @Override
    public void setMainCursor(final String filename, final String measureview, final String state, final String x,
            final String signal) {
        final String identifier = removeXmlEnding(filename);
        // A blank measureview falls back to DEFAULT_VIEW_NAME, so cursor calls without a view
        // target the default view.
        final String viewname = translateDefault(measureview);
        super.setMainCursor(identifier, viewname, state, x, signal);
    }

    @Override
    public void setTraceCursor(final String filename, final String measureview, final String state, final String x,
            final String signal) {
        final String identifier = removeXmlEnding(filename);
        final String viewname = translateDefault(measureview);
        super.setTraceCursor(identifier, viewname, state, x, signal);
    }

    @Override
    public void setSignalState(final String filename, final String measureview, final String signal,
            final String state) {
        final String identifier = removeXmlEnding(filename);
        final String viewname = translateDefault(measureview);
        super.setSignalState(identifier, viewname, signal, state);
    }

    @Override
    public void setAllSignalState(final String filename, final String measureview, final String state) {
        final String identifier = removeXmlEnding(filename);
        final String viewname = translateDefault(measureview);
        super.setAllSignalState(identifier, viewname, state);
    }

    @Override
    public void setSignalSystem(final String filename, final String measureview, final String signal,
            final String system) {
        final String identifier = removeXmlEnding(filename);
        final String viewname = translateDefault(measureview);
        super.setSignalSystem(identifier, viewname, signal, system);
    }

    @Override
    public void setSystemRange(final String filename, final String measureview, final String system,
            final String min, final String max) {
        final String identifier = removeXmlEnding(filename);
        final String viewname = translateDefault(measureview);
        super.setSystemRange(identifier, viewname, system, min, max);
    }

    @Override
    public void addMeasureView(final String filename, final String measureview) {
        final String identifier = removeXmlEnding(filename);
        final String viewname = translateDefault(measureview);
        super.addMeasureView(identifier, viewname);
    }

    @Override
    public void setSystemsMode(final String filename, final String measureview, final int mode) {
        final String identifier = removeXmlEnding(filename);
        // mode is forwarded unchanged; only the identifier and view name are normalized.
        final String viewname = translateDefault(measureview);
        super.setSystemsMode(identifier, viewname, mode);
    }

    @Override
    public void showLegend(final String filename, final String measureview) {
        final String identifier = removeXmlEnding(filename);
        final String viewname = translateDefault(measureview);
        super.showLegend(identifier, viewname);
    }

    @Override
    public void addMeasurementMetadata(final String name, final String label, final String value, final String... category) {
        // Unlike the view methods, no view name is translated; category is passed on as the
        // varargs array.
        final String identifier = removeXmlEnding(name);
        super.addMeasurementMetadata(identifier, label, value, category);
    }

    /**
     * Delegates entirely to ReportUtils.stripOffXmlExtension; every measurement method uses it so
     * identifiers match across calls.
     */
    private static String removeXmlEnding(final String original) {
        return ReportUtils.stripOffXmlExtension(original);
    }

    private static String translateDefault(final String viewname) {
        // null, "" and "  " all become DEFAULT_VIEW_NAME; a non-blank name such as " Main " is
        // returned untrimmed.
        return (viewname == null || viewname.trim().isEmpty()) ? DEFAULT_VIEW_NAME : viewname;
    }

}
