/*
 * Moves a locally stored report into the report service: it optionally checks the local XML
 * against the hash the trust service holds, resolves or creates the target project, and imports
 * the XML. It then uploads every file the import result lists, finalizes the report and polls the
 * resulting job. transfer runs these steps in order on a 23-tick monitor. targetProjectId is
 * filled in lazily and then read by xmlImport. The prefix cut from the first file key of the
 * import result is what finalizeReport asks the trust service to sign hashes for.
 */
package de.vw.exam.client.reportservice.reporttarget.localreport;

import de.vw.exam.client.execution.testrunner.preferences.ReportServiceTargetPreferences;
import de.vw.exam.client.reportservice.api.CommunicationException;
import de.vw.exam.client.reportservice.api.ExamReportServiceRepo;
import de.vw.exam.client.reportservice.api.IServiceSet;
import de.vw.exam.client.reportservice.api.MessageDigestProvider;
import de.vw.exam.client.reportservice.api.ReportServiceException;
import de.vw.exam.client.reportservice.api.fileservice.ExamFileService;
import de.vw.exam.client.reportservice.api.fileservice.FileTransferStatus;
import de.vw.exam.client.reportservice.api.fileservice.MultiTransferStatusReporter;
import de.vw.exam.client.reportservice.api.reportservice.ExamReportService;
import de.vw.exam.client.reportservice.api.reportservice.ProjectsApi;
import de.vw.exam.client.reportservice.api.trustservice.ExamTrustService;
import de.vw.exam.client.reportservice.api.trustservice.GetHashesRequestTO;
import de.vw.exam.client.reportservice.reporttarget.StoragePathProvider;
import de.vw.exam.client.utilities.rpc.security.AuthenticationException;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.reportservice.common.basetypes.JobState;
import de.vw.exam.reportservice.common.to.FileTO;
import de.vw.exam.reportservice.common.to.JobResultTO;
import de.vw.exam.reportservice.common.to.JobTO;
import de.vw.exam.reportservice.common.to.ProjectTO;
import de.vw.exam.reportservice.common.to.ReportElementTO;
import de.vw.exam.reportservice.common.to.ReportTO;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeoutException;

import org.apache.commons.codec.binary.Base64;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;

public class LocalReportTransfer
{
    private final String authorizingUser;
    private final LocalReportJson localReport;
    private final Path localStorageDir;
    /**
     * Null means the project is resolved from the report's project path during transfer; once
     * resolved it is stored here, so a later transfer on the same instance reuses it.
     */
    private Long targetProjectId = null;

    public LocalReportTransfer(String authorizingUser, LocalReportJson localReport, Path localStorageDir)
    {
        this(authorizingUser, localReport, localStorageDir, null);
    }
 
    /**
     * A non-null targetProjectId makes transfer skip project lookup and creation entirely.
     */
    public LocalReportTransfer(String authorizingUser, LocalReportJson localReport, Path localStorageDir, Long targetProjectId)
    {
        this.authorizingUser = authorizingUser;
        this.localReport = localReport;
        this.localStorageDir = localStorageDir;
        this.targetProjectId = targetProjectId;
    }

    public void transfer(SubMonitor monitor, boolean validateChecksum) throws CancellationException, CoreException, AuthenticationException, ReportServiceException, IOException, TimeoutException {
        // The 23 units add up as 1+1+1+3, then 1, 10 and 1 inside uploadFiles, then 3+2;
        // finalizeReport receives the monitor but consumes no work.
        monitor.beginTask("Transfer Report " +localReport.getName() + " to ReportService", 23);
        
        monitor.subTask("Creating service connector");
        Path reportPath = localStorageDir.resolve(localReport.getName());
        IServiceSet services = ExamReportServiceRepo.getInstance().getOrCreate();
        ExamReportService reportService = services.reportService();
        tick(monitor, 1);
        // Validate unmodified
        if (validateChecksum) {
            monitor.subTask("Checking Report integrity");
            // A mismatch throws here, before any project is created or any XML is imported.
            validateChecksum(reportService, services.trustService(), reportPath);
        }
        tick(monitor, 1);

        monitor.subTask("Creating target project");
        if (targetProjectId==null) {
            Long mainProjectId = getMainProjectId(reportService);
            targetProjectId = getOrCreateTargetProject(reportService, mainProjectId);
        }
        tick(monitor, 1);

        monitor.subTask("Executing XML import");
        ReportElementTO[] result = xmlImport(reportPath, reportService);
        
        // The import answer must hold the report at index 0 and a file at index 1; any shorter or
        // differently ordered answer is rejected before uploading.
        if (result==null || result.length<=1 || !(result[0] instanceof ReportTO) || !(result[1] instanceof FileTO)) {
            throw new ReportServiceException("Internal Error: ReportService sent illegal answer to import request");
        } else {
            Long reportId = result[0].getId();
            // For example a key "run_7_data_3" gives the prefix "run_7_data".
            String prefix = extractPrefix(((FileTO)result[1]).getKey());
            
            tick(monitor, 3);
            
            // Upload the files listed in the import result
            uploadFiles(monitor, reportPath, result, services.fileService());
            
            // Finalize import
            monitor.subTask("Finalize Report");
            // uploadFiles throws on any failed upload, so finalizing is reached only when every
            // upload completed without error.
            finalizeReport(monitor, authorizingUser, reportId, prefix, reportService, services.trustService());
            
            tick(monitor, 3);
        }

        tick(monitor,2);
    }

    /*
     * Return main (master) project id
     */
    private Long getMainProjectId(ExamReportService reportService) throws ReportServiceException {
        try {
            if (localReport.getProjects() !=null && localReport.getProjects().size()>0) {
                String mainProjectName = localReport.getProjects().get(0);
                ProjectsApi pApi = reportService.projectsApi();
                ReportElementTO[] projects = pApi.getRootChildren(authorizingUser);
                for (ReportElementTO p : projects) {
                    if (p instanceof ProjectTO && mainProjectName.equals(((ProjectTO)p).getName())) {
                        return p.getId();
                    }
                }
                Log.logger(this).warn("Main project '" +mainProjectName+"' does not exist or is not visible, trying configured default project.");
            } else {
                Log.logger(this).warn("No path configured in local Report. Using default.");
            }
        } catch(Exception e) {
            Log.logger(this).warn("Main project does not exist, trying configured default project.", e);
        }
        
        Long mainProjectId = new ReportServiceTargetPreferences().getTargetProjectId();
        if (mainProjectId==0) {
            throw new ReportServiceException("No valid target main project configured in the Report or the Preferences. Transfer of Report " +localReport.getName()+ " aborted");
        }
        
        return mainProjectId;
    }

    /**
     * Entries from index 1 on are nested sub-projects, each found or created under the previous
     * one: ["Main","A","B"] finds or creates A under the main project, then B under A, and returns
     * B's id. A null or one-entry path returns mainProjectId unchanged.
     */
    private Long getOrCreateTargetProject(ExamReportService reportService, Long mainProjectId) throws CommunicationException, ReportServiceException  {
        ProjectsApi pApi = reportService.projectsApi();
        List<String> path = localReport.getProjects();
        Long currentId = mainProjectId;
        
        // Get (the 2..nth) sub project(s)
        for (int i = 1; path != null && i<path.size(); i++) {
            String projectName = path.get(i);
            currentId = StoragePathProvider.findOrCreateProject(authorizingUser, pApi, currentId, projectName, null);
        }
        
        return currentId;
    }
    
    private ReportElementTO[] xmlImport(Path reportPath, ExamReportService reportService) throws ReportServiceException, IOException  {
        // The XML sits inside the report directory under the report's own name, i.e.
        // localStorageDir/<name>/<name>.xml.
        Path xml = reportPath.resolve(localReport.getName() + ".xml");
        try (BufferedInputStream is = new BufferedInputStream(Files.newInputStream(xml))) {
            return reportService.reportsApi().importXmlReport(authorizingUser, targetProjectId, is);
        } 
    }

    /**
     * Each FileTO key is used both as the path relative to the report directory and as the remote
     * key. All uploads are started first and awaited afterwards.
     */
    private void uploadFiles(SubMonitor monitor, Path reportPath, ReportElementTO[] importResult, ExamFileService fileService) throws ReportServiceException, CommunicationException {
        monitor.subTask("Uploading files");
        List<FileTransferStatus> status = new ArrayList<>();
        for (ReportElementTO element : importResult) {
            if (element instanceof FileTO) {
                FileTO fileTO = (FileTO) element;
                String key = fileTO.getKey();
                String bucketName = fileTO.getBucketName();
                Path filePath = reportPath.resolve(key);
                FileTransferStatus fileStatus = fileService.transferApi().upload(authorizingUser, filePath, key, bucketName);
                status.add(fileStatus);
            }
        }
        monitor.worked(1);

        // We started the uploads, now wait for completion
        MultiTransferStatusReporter reporter = new MultiTransferStatusReporter(status);
        // The reporter shows combined progress on a 10-unit child monitor; the loop below then
        // collects the outcome of each transfer.
        reporter.waitForAndReport(monitor.newChild(10), "Uploading files");
        // Sum up 
        Map<String, Exception> errors = new HashMap<>();
        for (FileTransferStatus fileStatus : status) {
            try {
                // Failures are gathered per key instead of thrown, so every upload is awaited
                // before anything is reported; two statuses with the same key keep only the last
                // error.
                fileStatus.waitForCompletion();
            } catch (InterruptedException |RuntimeException e) {
                errors.put(fileStatus.getKey(), e);
            }
        }
        monitor.worked(1);

        if (!errors.isEmpty()) {
            handleErrors(errors);
        }
    }

    /**
     * Builds one summary message plus one logged status per failed file, then always throws, so
     * the caller never continues after a failed upload.
     */
    private void handleErrors(Map<String, Exception> errors) throws ReportServiceException {
        StringBuilder b = new StringBuilder();
        b.append("Errors occurred uploading files to the FileService:\n");
        List<IStatus> fileErrors = new ArrayList<>();
        for (Map.Entry<String, Exception> error : errors.entrySet()) {
            b.append("[").append(error.getKey()).append(": ").append(error.getValue().getMessage()).append("]\n"); 
            fileErrors.add(new Status(IStatus.ERROR, "de.vw.exam.client.reportservice.reporttarget", error.getKey() + ": "+ error.getValue().getMessage(), error.getValue()));
        }
        // Log detailed
        MultiStatus multiStatus = new MultiStatus("de.vw.exam.client.reportservice.reporttarget", IStatus.ERROR, fileErrors.toArray(new IStatus[fileErrors.size()]), "List of upload error details", null);
        Log.logger(this).log(multiStatus );
        // Throw summary 
        throw new ReportServiceException(b.toString());
    }

    /**
     * Asks the trust service for signed hashes of the files under the prefix, hands them to
     * finalization and polls the returned job once per second until it is FINISHED or ABORTED.
     * Cancellation is checked before each sleep and also cancels the job on the server. The
     * 15-hour budget is 54,000,000 ms, so at most 54,000 further polls follow the first.
     */
    public static void finalizeReport(IProgressMonitor monitor, String authorizingUser, Long reportId, String prefix, ExamReportService reportService, ExamTrustService trustService) throws IOException, ReportServiceException, TimeoutException {
        String signedHashes = trustService.hashApi().getHashes(new GetHashesRequestTO(prefix));
        Long jobId = reportService.reportsApi().finalizeReport(authorizingUser, reportId, signedHashes);

        long maxWaitTime = 15 * 60 * 60 * 1000L; // 15h
        JobTO jobTO = reportService.jobsApi().getProgress(authorizingUser, jobId);
        while (jobTO.getState() != JobState.FINISHED && jobTO.getState() != JobState.ABORTED) {
            if (monitor.isCanceled()) {
                reportService.jobsApi().cancelJob(authorizingUser, jobId);
                throw new CancellationException("Process cancelled by user");
            }
            // The budget check comes after the cancel check, so a user cancel is still honoured
            // when the time is used up.
            if (maxWaitTime <= 0) {
                throw new TimeoutException("Timeout while waiting for Report to finalize");
            }
            try {
                Thread.sleep(1000L);
                // The budget shrinks only after a full sleep; an interrupted sleep ends the wait.
                maxWaitTime -= 1000L;
            } catch (InterruptedException e) {
                // Restores the interrupt flag so callers higher up can still see the interruption.
                Thread.currentThread().interrupt();
                throw new InterruptedIOException("Interrupted while waiting for Report to finalize");
            }
            jobTO = reportService.jobsApi().getProgress(authorizingUser, jobId);
        }
        // The result is fetched for both end states but only read on ABORTED, where its text
        // becomes the exception message.
        JobResultTO jobResult = reportService.jobsApi().getResult(authorizingUser, jobId);
        if (jobTO.getState() == JobState.ABORTED) {
            throw new ReportServiceException(jobResult.getResult());
        }
    }

    /**
     * Requires the report's file key. A server answer of "none" skips validation silently;
     * otherwise the local XML is digested with the shared digest provider, Base64-encoded and
     * compared exactly to the server's string.
     */
    private void validateChecksum(ExamReportService reportService, ExamTrustService trustService, Path reportPath) throws ReportServiceException, IOException {
        if (localReport.getFilekey()==null) {
            throw new ReportServiceException("Local Report has no checksum. Cannot validate.");
        }
        // Get checksum from XML on server
        GetHashesRequestTO request = new GetHashesRequestTO(localReport.getFilekey());
        request.setRequest("gethash");
        String xmlChecksum = trustService.hashApi().getHash(request);
        if ("none".equals(xmlChecksum)) {
            // no checksum available on server, skip
            return;
        }
        // Calculate checksum of local XML file
        MessageDigest md = MessageDigestProvider.getDigest();
        Path xml = reportPath.resolve(localReport.getName() + ".xml");
        byte[] buffer = new byte[4096];
        try (DigestInputStream is = new DigestInputStream(Files.newInputStream(xml), md)){
            // The loop only drives the stream: DigestInputStream feeds every byte read into md,
            // and read returns -1 at end of file.
            while (is.read(buffer)>0) {
                /* ignore */ 
            }
        }
        byte[] digest = md.digest();
        String checksum = Base64.encodeBase64String(digest);

        if (!checksum.equals(xmlChecksum)) {
            throw new ReportServiceException("Checksum validation failed. XML file has been modified.");
        }
    }

    /**
     * Cuts at the last underscore: "report_12" gives "report". A key with no underscore, or only
     * one at index 0 such as "_x", is returned unchanged.
     */
    public static String extractPrefix(String key) {
        int index = key.lastIndexOf("_");
        if (index>0) {
            return key.substring(0,index);
        } else {
            return key;
        }
    }
    
    /**
     * Checks for cancellation before adding work, so a cancel between steps ends the transfer with
     * CancellationException; zero or negative ticks only perform the check.
     */
    private static void tick(IProgressMonitor monitor, int ticks) throws CancellationException {
        if (monitor.isCanceled()) {
            throw new CancellationException("Process cancelled by user");
        }
        if (ticks>0) {
            monitor.worked(ticks);
        }
    }

}
