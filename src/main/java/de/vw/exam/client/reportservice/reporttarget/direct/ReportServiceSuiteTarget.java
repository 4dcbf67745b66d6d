/*
 * Sends one test suite's report straight to the report service. initReport resolves the target
 * project, creates the report and keeps its id, and later calls check that id before doing
 * anything. Metadata, statistic data and model messages are held in memory and written in
 * closeReport. Model messages are also sent early in batches of MODELMESSAGE_BULK_SIZE. init must
 * run before initReport, because initReport's error handling uses the ErrorReporter, and
 * findOrCreateProject must run before initReport for its project names to be used.
 */
package de.vw.exam.client.reportservice.reporttarget.direct;

import de.vw.exam.client.execution.executionfile.preferences.CodepathProvider;
import de.vw.exam.client.execution.testrunner.api.util.TestrunUserUtil;
import de.vw.exam.client.execution.testrunner.preferences.ReportServiceTargetPreferences;
import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;
import de.vw.exam.client.execution.testrunner.testrun.report.AbstractTestSuiteReportTarget;
import de.vw.exam.client.execution.testrunner.testrun.report.IReportTarget;
import de.vw.exam.client.reportservice.api.ExamReportServiceRepo;
import de.vw.exam.client.reportservice.api.ReportServiceException;
import de.vw.exam.client.reportservice.api.reportservice.ExamReportService;
import de.vw.exam.client.reportservice.api.reportservice.MetadataApi;
import de.vw.exam.client.reportservice.api.reportservice.ModelmessagesApi;
import de.vw.exam.client.reportservice.api.reportservice.ProjectsApi;
import de.vw.exam.client.reportservice.api.reportservice.StatisticdataApi;
import de.vw.exam.client.reportservice.api.trustservice.ExamTrustService;
import de.vw.exam.client.reportservice.reporttarget.ErrorReporter;
import de.vw.exam.client.reportservice.reporttarget.FileDescriptor;
import de.vw.exam.client.reportservice.reporttarget.FileHandler;
import de.vw.exam.client.reportservice.reporttarget.ProjectDescriptor;
import de.vw.exam.client.reportservice.reporttarget.StoragePathProvider;
import de.vw.exam.client.reportservice.reporttarget.global.IReportServiceGroupTarget;
import de.vw.exam.client.reportservice.reporttarget.global.IReportServiceSuiteTarget;
import de.vw.exam.client.reportservice.reporttarget.localreport.LocalReportTransfer;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.reportservice.common.basetypes.ValuationEnum;
import de.vw.exam.reportservice.common.to.FileTO;
import de.vw.exam.reportservice.common.to.MetadataCategoryTO;
import de.vw.exam.reportservice.common.to.ModelMessageTO;
import de.vw.exam.reportservice.common.to.ProjectTO;
import de.vw.exam.reportservice.common.to.ReportElementTO;
import de.vw.exam.reportservice.common.to.ReportTO;
import de.vw.exam.reportservice.common.to.StatisticdataTO;
import de.vw.exam.reportservice.common.to.TeachdataTO;
import de.vw.exam.reportservice.common.to.create.CreateAttachmentTO;
import de.vw.exam.reportservice.common.to.create.CreateFileTO;
import de.vw.exam.reportservice.common.to.create.CreateReportTO;
import de.vw.exam.reportservice.common.to.create.CreateTeachdataTO;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;
import de.vw.exam.shared.common.util.FutureBoolean;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;

public class ReportServiceSuiteTarget extends AbstractTestSuiteReportTarget
        implements IReportServiceSuiteTarget, IReportServiceDirectParent {

    /**
     * Once the model message buffer reaches this many entries, addModelMessage sends all of them
     * in one create call and clears the buffer.
     */
    protected static final int MODELMESSAGE_BULK_SIZE = 100;

    /**
     * Project under which the report is created; set by initReportPath and still null if every way
     * of resolving it failed.
     */
    private Long targetProjectId;
    /**
     * Read once in initReport and passed as the acting user to every report service call that
     * follows.
     */
    private String authorizingUser;

    /**
     * Null until the service has created the report; most data methods return at once while it is
     * null, so a failed initReport turns them into no-ops.
     */
    private Long reportId = null;
    /**
     * Counter handed out to child elements by nextOrdinal.
     */
    private int childOrdinal = 0;
    private ErrorReporter errorReporter;
    private FileHandler fileHandler;


    /**
     * Project names recorded by findOrCreateProject, in call order; initReportPath walks them
     * below the main project only when the suite yields no storage path or that path cannot be
     * built.
     */
    private List<ProjectDescriptor> collectedProjectPath = new ArrayList<>();
    /**
     * Metadata categories built up by RSUtil.addMetadata and sent in a single modify call from
     * saveCollectedData.
     */
    private List<MetadataCategoryTO> metadatas = new ArrayList<>();
    private final List<ModelMessageTO> modelmessages = new ArrayList<>(MODELMESSAGE_BULK_SIZE);
    /**
     * Statistic items sent in a single modify call at close; the list is never cleared here.
     */
    private final List<StatisticdataTO> statisticdata = new ArrayList<>();


    protected ReportServiceSuiteTarget(IReportTarget reportTarget) {
        super(reportTarget, Log.logger(ReportServiceSuiteTarget.class));
        targetProjectId = null;
    }

    @Override
    public void init(FileHandler fHandler, ErrorReporter reporter) {
        // Both handlers are used by every later upload and every error path, so they must be set
        // before any report method runs.
        this.fileHandler = fHandler;
        this.errorReporter = reporter;
    }

    @Override
    public void initReport(TestSuiteType suite, String reportName, String newReportPath, Date startTime) {
        // The user is fetched before initReportPath, because project lookup and creation there
        // send it with each call.
        authorizingUser = TestrunUserUtil.getAuthorizingUserForReporting();
        initReportPath(suite);

        CreateReportTO createReportTO = new CreateReportTO();
        createReportTO.setName(reportName);
        createReportTO.setDescription(suite.getDescription());
        createReportTO.setStarttime(RSUtil.convert(startTime));
        createReportTO.setTestSuiteUuid(suite.getId());
        try {
            ExamReportService rs = ExamReportServiceRepo.getInstance().getOrCreate().reportService();
            // The report is created even if initReportPath left targetProjectId null after
            // reporting its error.
            ReportTO report = rs.reportsApi().create(authorizingUser, targetProjectId, createReportTO);

            // If create throws, this line is skipped, reportId stays null and the rest of this
            // report is silently skipped.
            reportId = report.getId();

            TestRunData data = TestRunData.getInstance();
            String codePath = CodepathProvider.getCodepath();
            addSysConfigMetadataitem(suite, "SystemConfigurations", data, codePath, null);
            addModelConfigMetadataitem(suite, "ModelConfiguration");
            addCodeSyncMetadataitem(suite, "CodeSync", codePath, null);

        } catch (Exception e) {
            errorReporter.handleDirectError(e);
        }
    }


    @Override
    public Long getId() {
        return reportId;
    }

    @Override
    public int nextOrdinal() {
        // Post-increment: the first call returns 0, the next 1, and so on.
        return childOrdinal++;
    }

    @Override
    public IReportServiceGroupTarget addGroup(boolean isAdminGroup) {
        // Each call makes a new group target whose direct parent is this suite and which shares
        // the inherited reportPath.
        return new ReportServiceGroupTarget(this, reportPath);
    }

    public void addMetaDataItem(String label, String value, String... categories) {
        if (reportId == null) {
            return;
        }
        try {
            // The false flag means the value is added, not replaced; nothing is sent until
            // closeReport.
            RSUtil.addMetadata(metadatas, label, value, false, categories);
        } catch (RuntimeException e) {
            errorReporter.handleDirectError(e);
        }
    }

    public void overwriteMetaDataItem(String label, String value, String... categories) {
        if (reportId == null) {
            return;
        }
        try {
            // Same as addMetaDataItem, but the true flag makes RSUtil replace an existing entry.
            RSUtil.addMetadata(metadatas, label, value, true, categories);
        } catch (RuntimeException e) {
            errorReporter.handleDirectError(e);
        }
    }

    public void addModelMessage(String name, String description, String valuation, Date timestamp) {
        if (reportId == null) {
            return;
        }
        try {
            ValuationEnum val = RSUtil.convertValuation(valuation);
            ZonedDateTime time = RSUtil.convert(timestamp);
            modelmessages.add(TransferObjectFactory.createModelMessage(name, description, val, time));
            // Example: the 100th message triggers one create call carrying all 100 and then clears
            // the list. If create throws, the list is not cleared, so the next message retries
            // with 101 entries. Any remainder below 100 is sent by saveCollectedData.
            if (modelmessages.size() >= MODELMESSAGE_BULK_SIZE) {
                ModelmessagesApi api = ExamReportServiceRepo.getInstance().get().reportService().modelmessagesApi();
                api.create(authorizingUser, reportId, modelmessages.toArray(new ModelMessageTO[modelmessages.size()]));
                modelmessages.clear();
            }
        } catch (Exception e) {
            errorReporter.handleDirectError(e);
        }
    }

    public void addStatisticDataItem(String label, String value) {
        if (reportId == null) {
            return;
        }
        try {
            statisticdata.add(TransferObjectFactory.createStatisticDataItem(label, value));
        } catch (RuntimeException e) {
            errorReporter.handleDirectError(e);
        }
    }

    @Override
    public FutureBoolean closeReport(FileDescriptor logfile) {

        // Without a report id there is nothing to upload; the caller still gets the same result as
        // on every other path.
        if (reportId == null) {
            return DELETE_IMMEDIATELY;
        }

        // Buffered data is written before the logfile, so finalizing never happens before
        // metadata, messages and statistics are sent.
        saveCollectedData();

        FileTO logfileTO = null;
        try {
            CreateFileTO createFileTO = new CreateFileTO(logfile.getSize(), logfile.getKey());
            ExamReportService rs = ExamReportServiceRepo.getInstance().get().reportService();
            logfileTO = rs.reportsApi().createLogfile(authorizingUser, reportId, createFileTO);
            RSUtil.uploadFile(authorizingUser, logfileTO, fileHandler.getFilePath(logfile));
        } catch (Exception e) {
            errorReporter.handleDirectError(e);
        }

        // Finalizing runs only when the logfile was registered and the direct error count is zero.
        // Any direct error reported earlier in the run therefore leaves the report unfinalized.
        if (logfileTO != null && errorReporter.getDirectErrorCount() == 0) {
            try {
                // The storage prefix for finalizing is taken from the key the service assigned to
                // the logfile.
                String prefix = LocalReportTransfer.extractPrefix(logfileTO.getKey());
                ExamTrustService ts = ExamReportServiceRepo.getInstance().get().trustService();
                ExamReportService rs = ExamReportServiceRepo.getInstance().get().reportService();

                LocalReportTransfer.finalizeReport(new NullProgressMonitor(), authorizingUser, reportId, prefix, rs, ts);
            } catch (Exception e) {
                errorReporter.handleDirectError(e);
            }
        }
        return DELETE_IMMEDIATELY;
    }

    @Override
    public FutureBoolean appendAttachment(String filename, String description, boolean deleteFile, String uuid) {

        if (reportId != null) {
            // The file handler looks up the stored copy of the attachment by its original path;
            // its size and key go into the create request.
            FileDescriptor desc = fileHandler.getByOriginalFile(Paths.get(filename));

            try {
                CreateAttachmentTO createAttach = TransferObjectFactory.createCreateAttachment(filename, description, desc.getSize(), desc.getKey());
                RSUtil.appendAttachment(authorizingUser, reportId, createAttach, desc, fileHandler);
            } catch (Exception e) {
                errorReporter.handleDirectError(e);
            }
        }
        return DELETE_IMMEDIATELY;
    }

    public void findOrCreateProject(String projectName, String description) {
        // Records the name only, with no service call; initReportPath turns these entries into
        // projects.
        collectedProjectPath.add(new ProjectDescriptor(projectName, description));
    }

    public void saveData() {
        // nothing! will write data in closeReport()
    }

    /**
     * The three writes share one try block, so a failing metadata call also prevents the model
     * message and statistic writes. Only the model message buffer is cleared after success.
     */
    private void saveCollectedData() {
        try {
            ExamReportService rs = ExamReportServiceRepo.getInstance().get().reportService();
            MetadataApi mdApi = rs.metadataApi();
            mdApi.modify(authorizingUser, reportId, metadatas.toArray(new MetadataCategoryTO[metadatas.size()]));
            ModelmessagesApi mmApi = rs.modelmessagesApi();
            mmApi.create(authorizingUser, reportId, modelmessages.toArray(new ModelMessageTO[modelmessages.size()]));
            modelmessages.clear();
            StatisticdataApi sApi = rs.statisticdataApi();
            sApi.modify(authorizingUser, reportId, statisticdata.toArray(new StatisticdataTO[statisticdata.size()]));
        } catch (Exception e) {
            errorReporter.handleDirectError(e);
        }
    }

    @Override
    public FutureBoolean teachFile(FileDescriptor desc, String uuid, String identifier, int callstack) {
        if (reportId == null) {
            return DELETE_IMMEDIATELY;
        }
        CreateTeachdataTO createTeachdataTO = new CreateTeachdataTO();
        createTeachdataTO.setCallstack(callstack);
        createTeachdataTO.setIdentifier(identifier);
        createTeachdataTO.setTestUuid(uuid);
        createTeachdataTO.setFile(new CreateFileTO(desc.getSize(), desc.getKey()));
        try {
            ExamReportService rs = ExamReportServiceRepo.getInstance().get().reportService();
            // The request carries one teach entry. For each teach data object returned, the same
            // local file is uploaded to that object's file target.
            TeachdataTO[] teachdataTOs = rs.teachdataApi().create(authorizingUser, reportId, new CreateTeachdataTO[]{createTeachdataTO});
            for (TeachdataTO teachdataTO : teachdataTOs) {
                Path filePath = fileHandler.getFilePath(desc);
                RSUtil.uploadFile(authorizingUser, teachdataTO.getFile(), filePath);
            }
        } catch (Exception e) {
            errorReporter.handleDirectError(e);
        }
        return DELETE_IMMEDIATELY;
    }

    /**
     * The suite's storage path is tried first and, if it works, the method returns. If the path is
     * null or building it throws, targetProjectId stays unset and the main project from the
     * preferences is used, with the recorded project names nested beneath it in order.
     */
    private void initReportPath(TestSuiteType suite) {
        try {
            try {
                String[] path = StoragePathProvider.getPathFromSuite(suite);
                if (path != null) {
                    // Example: path {"Main","Sub"} finds the root project Main, finds or creates
                    // Sub under it, and Sub's id becomes the target.
                    targetProjectId = createProjectPath(path);
                    Log.logger(this).info("Report will be written to " + String.join(".", path));
                    return; // Return here if fully created.
                }
            } catch (Exception e) {
                Log.logger(this).warn("Could not get or create Project path for Report in ReportService. " + e.getMessage(), e);
            }
            if (targetProjectId == null) {
                // getMainProjectId throws when no valid id is configured; the outer catch then
                // reports it as a direct error and the target stays null.
                targetProjectId = getMainProjectId();
            }
            // The logged path starts with the configured project name; String.valueOf writes
            // "null" if none is set.
            StringBuilder sb = new StringBuilder(String.valueOf(new ReportServiceTargetPreferences().getTargetProjectName()));
            ProjectsApi pApi = ExamReportServiceRepo.getInstance().getOrCreate().reportService().projectsApi();
            for (ProjectDescriptor pDesc : collectedProjectPath) {
                // Each level is found or created under the id from the step before, so the last
                // name's project becomes the target.
                targetProjectId = StoragePathProvider.findOrCreateProject(authorizingUser, pApi, targetProjectId, pDesc.getName(), pDesc.getDescription());
                sb.append(".").append(pDesc.getName());
            }
            Log.logger(this).info("Report will be written to " + sb.toString());
        } catch (Exception e) {
            errorReporter.handleDirectError(e);
        }
    }

    private Long getMainProjectId() throws ReportServiceException {
        long mainProjectId = new ReportServiceTargetPreferences().getTargetProjectId();

        // Zero and negative ids count as not configured. The error is reported globally here, and
        // the thrown exception is reported again as a direct error by initReportPath.
        if (mainProjectId <= 0L) {
            String message = "No valid target main project configured in the TestSuite or the Preferences. Report cannot be stored in the ReportService";
            errorReporter.handleGlobalError(message);
            throw new ReportServiceException(message);
        }
        return mainProjectId;
    }


    /**
     * Creates the whole project path and returns the id of the last path item.
     */
    private Long createProjectPath(String[] path) throws Exception {
        ProjectsApi pApi = ExamReportServiceRepo.getInstance().getOrCreate().reportService().projectsApi();
        // Only the first path element is looked up among the root children, and it must already
        // exist; deeper levels may be created. An empty array fails at path[0], and initReportPath
        // catches that and falls back.
        ReportElementTO[] rootChildren = pApi.getRootChildren(authorizingUser);

        // Check if first element exists
        String mainProjectName = path[0];
        Long projectId = null;

        // Root elements that are not projects are skipped, and the first project with a matching
        // name wins.
        for (ReportElementTO child : rootChildren) {
            if (child instanceof ProjectTO && mainProjectName.equals(((ProjectTO) child).getName())) {
                projectId = child.getId();
                break;
            }
        }
        if (projectId == null) {
            throw new ReportServiceException("Main project with name '" + mainProjectName + "' does not exist or is not visible");
        }
        // Starting at index 1, each name is found or created under the previous level and carries
        // no description.
        for (int i = 1; i < path.length; i++) {
            String projectName = path[i];
            projectId = StoragePathProvider.findOrCreateProject(authorizingUser, pApi, projectId, projectName, null);
        }
        return projectId;
    }

}
