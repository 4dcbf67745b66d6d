/*
 * Reports one test run directly to the report service. initTest creates the test on the server
 * under the parent's id. The add and set methods buffer subtests, errors, metadata, valuation and
 * comment in memory, and closeTest sends them and finalizes the test. Subtests are held per thread
 * id, one open subtest per thread, and are sent with their queued attachments when that thread
 * starts a new subtest, is unregistered, or the test is closed. Failures go to errorReporter
 * instead of propagating. addTestCase stands apart: it creates, fills and finalizes a whole extra
 * test in one call.
 */
package de.vw.exam.client.reportservice.reporttarget.direct;

import de.vw.exam.client.reportservice.api.CommunicationException;
import de.vw.exam.client.reportservice.api.ExamReportServiceRepo;
import de.vw.exam.client.reportservice.api.ReportServiceException;
import de.vw.exam.client.reportservice.api.reportservice.ExamReportService;
import de.vw.exam.client.reportservice.api.reportservice.MetadataApi;
import de.vw.exam.client.reportservice.api.reportservice.TestsApi;
import de.vw.exam.client.reportservice.reporttarget.FileDescriptor;
import de.vw.exam.client.reportservice.reporttarget.global.AddTestCaseInfo;
import de.vw.exam.client.reportservice.reporttarget.global.IReportServiceTestTarget;
import de.vw.exam.client.utilities.rpc.security.AuthenticationException;
import de.vw.exam.reportservice.common.basetypes.ValuationEnum;
import de.vw.exam.reportservice.common.to.AttachmentWithFileTO;
import de.vw.exam.reportservice.common.to.FileTO;
import de.vw.exam.reportservice.common.to.MetadataCategoryTO;
import de.vw.exam.reportservice.common.to.SubtestItemTO;
import de.vw.exam.reportservice.common.to.SubtestTO;
import de.vw.exam.reportservice.common.to.TestTO;
import de.vw.exam.reportservice.common.to.create.CreateAttachmentTO;
import de.vw.exam.reportservice.common.to.create.CreateErrorTO;
import de.vw.exam.reportservice.common.to.create.CreateFileTO;
import de.vw.exam.reportservice.common.to.create.CreateTestTO;
import de.vw.exam.reportservice.common.to.modify.FinalizeTestTO;
import de.vw.exam.reportservice.common.to.modify.ModifyTestTO;
import de.vw.exam.shared.common.executionfile.model.TestCaseType;
import de.vw.exam.shared.common.util.FutureBoolean;
import de.vw.exam.shared.common.util.StringUtil;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class ReportServiceTestTarget extends ReportServiceMeasurementTarget {

    /**
     * Passed to the factory when initTest builds the create request; addTestCase passes false
     * instead.
     */
    private final boolean isAdmin;
    private final IReportServiceDirectParent parent;
    private CreateTestTO createTest;
    /**
     * The server's view of the test as returned by create. It is null until initTest succeeds and
     * is the guard for most recording methods. clear() does not reset it, so getId() keeps
     * returning the last created id.
     */
    private TestTO test;
    /**
     * Overall valuation sent at finalize. createSubtest and setSubTestValuation only raise it via
     * max, while setTestValuation replaces it outright.
     */
    private ValuationEnum testValuation = ValuationEnum.INFO;
    private String testComment = "";
    /**
     * Collected by addError and sent in one batch in closeTest, addressed by the test's report id
     * rather than the test id.
     */
    private final List<CreateErrorTO> errors = new ArrayList<>();
    private List<MetadataCategoryTO> testMetadatas = new ArrayList<>();
    /**
     * Holds one open subtest per thread id; an entry leaves the map when savePreviousSubtestInfo
     * sends it.
     */
    private final Map<String, SubtestInfo> subtestMap = new HashMap<>();

    public ReportServiceTestTarget(IReportServiceDirectParent parent, boolean isAdmin) {
        super(parent.getReportTarget());
        this.parent = parent;
        this.isAdmin = isAdmin;
    }

    @Override
    public Long getId() {
        return test == null ? null : test.getId();
    }

    /**
     * Returns 0; the ordinals for created tests come from parent.nextOrdinal instead.
     */
    @Override
    public int nextOrdinal() {
        return 0;
    }

    @Override
    protected void clear() {
        // Resets buffered per-run state so a repeat or the next run starts from INFO with no
        // subtests, errors, metadata or comment; the test reference is kept.
        super.clear();
        errors.clear();
        subtestMap.clear();
        testMetadatas.clear();
        testValuation = ValuationEnum.INFO;
        testComment = "";
    }

    private SubtestInfo removeSubtestInfo(String threadId) {
        return subtestMap.remove(threadId);
    }

    private SubtestInfo getSubtestInfo(String threadId) {
        // If the thread has no open subtest, an error is reported and null is returned, so every
        // caller must check for null.
        SubtestInfo result = subtestMap.get(threadId);
        if (result == null) {
            String message = "Could not access Subtest. Please make sure to create a Subtest first.";
            errorReporter.handleDirectError(new UnsupportedOperationException(message));
        }
        return result;
    }

    private SubtestInfo addSubtestInfo(String threadId, String name, ValuationEnum valuation, Date startTime, String subtestType) {
        SubtestInfo info = new SubtestInfo(name, valuation, startTime, subtestType);
        subtestMap.put(threadId, info);
        return info;
    }

    public void initAnalysis(String analysisId, TestCaseType testCase, String id, Date startTime) {
    }

    public void closeAnalysis(String duration, Date endTime, String logfile) {
    }

    public void initTest(TestCaseType testCase, String testCaseId, Date startTime) {
        // Does nothing while the parent has no id yet.
        if (parent.getId() == null) {
            return;
        }
        try {
            // The ordinal is taken from the parent before the create call, so one is consumed even
            // if the call fails; test is only assigned once creation succeeds.
            int ordinal = parent.nextOrdinal();
            ZonedDateTime time = RSUtil.convert(startTime);
            createTest = TransferObjectFactory.createCreateTest(isAdmin, testCase, testCaseId, time, ordinal);
            TestsApi api = ExamReportServiceRepo.getInstance().get().reportService().testsApi();
            test = api.create(authorizingUser, parent.getId(), createTest);
            addModelConfigMetadataitem(testCase);
        } catch (Exception e) {
            errorReporter.handleDirectError(e);
        }
    }

    @Override
    public FutureBoolean closeTest(String duration, Date endTime, FileDescriptor logfile) {
        // No test was created, so there is nothing to send and the logfile can be dropped at once.
        if (test == null) {
            return DELETE_IMMEDIATELY;
        }
        try {
            ExamReportService rs = ExamReportServiceRepo.getInstance().get().reportService();
            try {
                // Subtests go first so their attachments are sent before the test is finalized.
                // The save steps mostly report their own failures, so one failing upload does not
                // skip the later steps.
                saveSubtests(rs);
                saveMetadata(rs);
                saveErrors(rs);
                saveComment(rs);
                saveLogfile(rs, logfile);
            } finally {
                // make sure finalize is called although errors occur
                rs.testsApi().finalizeTest(authorizingUser, getId(), new FinalizeTestTO(RSUtil.convert(endTime), testValuation));
            }
        } catch (Exception e) {
            errorReporter.handleDirectError(e);
        } finally {
            // Runs after finalize whether or not it succeeded, dropping the buffered state for the
            // next run.
            clear();
        }
        // The logfile upload above is finished by now, so the caller may delete the file right
        // away, even if the upload failed.
        return DELETE_IMMEDIATELY;
    }

    private void saveLogfile(ExamReportService rs, FileDescriptor logfile) {
        try {
            // Two steps: register the file by size and key to get a server-side FileTO, then
            // upload the local copy that fileHandler maps the descriptor to.
            CreateFileTO createFileTO = new CreateFileTO(logfile.getSize(), logfile.getKey());
            FileTO fileTO = rs.testsApi().createLogfile(authorizingUser, getId(), createFileTO);
            RSUtil.uploadFile(authorizingUser, fileTO, fileHandler.getFilePath(logfile));
        } catch (Exception e) {
            errorReporter.handleDirectError(e);
        }
    }

    private void saveErrors(ExamReportService rs) {
        if (!errors.isEmpty()) {
            try {
                rs.errorsApi().create(authorizingUser, test.getReportId(), errors.toArray(new CreateErrorTO[errors.size()]));
            } catch (Exception e) {
                errorReporter.handleDirectError(e);
            }
        }
    }

    private void saveSubtests(ExamReportService rs) {
        if (!subtestMap.isEmpty()) {
            // copy list keys in order the concurrent modification of subtestMap does not affect this code, needed
            // because savePreviousSubtestInfo() removes keys from subtestMap.
            Set<String> threadIds = new HashSet<>(subtestMap.keySet());
            // Each thread's subtest is sent under its own try, so one failed upload does not stop
            // the others.
            for (String threadId : threadIds) {
                try {
                    savePreviousSubtestInfo(threadId);
                } catch (Exception e) {
                    errorReporter.handleDirectError(e);
                }
            }
        }
    }

    private void saveMetadata(ExamReportService rs) {
        if (!testMetadatas.isEmpty()) {
            try {
                MetadataApi metadataApi = rs.metadataApi();
                metadataApi.modify(authorizingUser, getId(), testMetadatas.toArray(new MetadataCategoryTO[testMetadatas.size()]));
            } catch (Exception e) {
                errorReporter.handleDirectError(e);
            }
        }
    }

    private void saveComment(ExamReportService rs) {
        // Compared with the comment the server returned on creation, so a modify call is made only
        // when setTestComment changed it.
        if (!Objects.equals(testComment, test.getTestComment())) {
            ModifyTestTO modifyTO = new ModifyTestTO(test);
            modifyTO.setTestComment(testComment);
            try {
                rs.testsApi().modify(authorizingUser, getId(), modifyTO);
            } catch (Exception e) {
                errorReporter.handleDirectError(e);
            }
        }
    }

    @Override
    public IReportServiceTestTarget repeatTest() {
        // Reuses this target for the repeat: buffered state is reset, but the same server test
        // stays attached.
        clear();
        return this;
    }

    public void createSubtest(String label, String valuation, Date startTime, String threadId, String subtestType) {
        if (test == null) {
            return;
        }
        try {
            // Sending the thread's previous subtest first keeps one open subtest per thread; if
            // that send fails, the failure is reported and the new subtest is still recorded.
            savePreviousSubtestInfo(threadId);
        } catch (Exception e) {
            errorReporter.handleDirectError(e);
        }
        try {
            ValuationEnum val = RSUtil.convertValuation(valuation);
            // Labels are cut to 254 characters before being stored.
            addSubtestInfo(threadId, StringUtil.limitLength(label, 254), val, startTime, subtestType);
            // The test valuation only rises here, to the higher of the current and the new value
            // as ValuationEnum.max defines it.
            testValuation = testValuation.max(val);
        } catch (RuntimeException e) {
            errorReporter.handleDirectError(e);
        }
    }

    private void savePreviousSubtestInfo(String threadId) throws AuthenticationException, ReportServiceException, IOException {
        // Removed before sending, so a subtest whose send fails is not sent again.
        SubtestInfo info = removeSubtestInfo(threadId);
        if (info != null) {
            try {
                SubtestTO to = info.createSubtest();
                ExamReportService rs = ExamReportServiceRepo.getInstance().get().reportService();
                // Sent as a one-element array; the single returned TO carries the server id that
                // the attachments are created under.
                SubtestTO[] subtestTOs = rs.subtestsApi().create(authorizingUser, getId(), new SubtestTO[]{to});
                Long id = subtestTOs[0].getId();
                for (SubtestAttachmentInfo attInfo : info.getAttachments()) {
                    CreateAttachmentTO createAttachmentTO = attInfo.getCreateAttachmentTO();
                    // Each attachment is registered under the new subtest id, then its file
                    // content is uploaded from the local path.
                    AttachmentWithFileTO attTO = rs.attachmentsApi().create(authorizingUser, id, createAttachmentTO);
                    RSUtil.uploadFile(authorizingUser, attTO.getFile(), fileHandler.getFilePath(attInfo.getFileDescriptor()));
                }
            } finally {
                // Fires for every attachment whether or not creating the subtest or an upload
                // worked. The caller got this trigger from appendSubTestAttachment, so the file is
                // signalled for deletion only after its subtest has been sent.
                for (SubtestAttachmentInfo attInfo : info.getAttachments()) {
                    attInfo.triggerDelete();
                }
            }
            // Reached only when sending succeeded, after the delete triggers have fired.
            info.getAttachments().clear();
        }
    }

    public void addSubTestItem(String label, String value, String threadId) {
        if (test == null) {
            return;
        }
        // Without an open subtest for this thread, the item is dropped after getSubtestInfo
        // reports it.
        SubtestInfo subtestInfo = getSubtestInfo(threadId);
        if (subtestInfo != null) {
            subtestInfo.addSubtestItem(new SubtestItemTO(label, value));
        }
    }

    public void setSubTestValuation(String valuation, String threadId) {
        if (test == null) {
            return;
        }
        try {
            // A RuntimeException from converting the valuation or from the lookup is reported
            // rather than thrown.
            ValuationEnum val = RSUtil.convertValuation(valuation);

            SubtestInfo subtestInfo = getSubtestInfo(threadId);
            if (subtestInfo != null) {
                subtestInfo.setValuation(val);
                testValuation = testValuation.max(val);
            }
        } catch (RuntimeException e) {
            errorReporter.handleDirectError(e);
        }
    }

    public void addError(String name, String description, Date time) {
        if (test == null) {
            return;
        }
        try {
            ZonedDateTime timestamp = RSUtil.convert(time);
            // Errors are only buffered here and sent when the test is closed.
            errors.add(TransferObjectFactory.createCreateError(getId(), name, description, timestamp));
        } catch (RuntimeException e) {
            errorReporter.handleDirectError(e);
        }
    }

    public void addMetaDataItem(String label, String value, String[] categories) {
        if (test == null) {
            return;
        }
        try {
            // The boolean picks adding here versus overwriting in overwriteMetaDataItem; the list
            // is sent once, in closeTest.
            RSUtil.addMetadata(testMetadatas, label, value, false, categories);
        } catch (RuntimeException e) {
            errorReporter.handleDirectError(e);
        }
    }

    public void overwriteMetaDataItem(String label, String value, String[] categories) {
        if (test == null) {
            return;
        }
        try {
            RSUtil.addMetadata(testMetadatas, label, value, true, categories);
        } catch (RuntimeException e) {
            errorReporter.handleDirectError(e);
        }
    }

    @Override
    public FutureBoolean appendAttachment(String filename, String description, boolean deleteFile, String uuid) {
        if (test != null) {
            // A test-level attachment is uploaded at once, unlike subtest attachments, so
            // DELETE_IMMEDIATELY is returned in every case.
            FileDescriptor desc = fileHandler.getByOriginalFile(Paths.get(filename));
            try {
                CreateAttachmentTO createAttach = TransferObjectFactory.createCreateAttachment(filename, description,
                        desc.getSize(), desc.getKey());
                RSUtil.appendAttachment(authorizingUser, getId(), createAttach, desc, fileHandler);
            } catch (Exception e) {
                errorReporter.handleDirectError(e);
            }
        }
        return DELETE_IMMEDIATELY;
    }

    @Override
    public FutureBoolean appendSubTestAttachment(String filename, String description, boolean deleteFile, String threadId, String uuid) {
        if (test != null) {
            try {
                // The attachment is only queued on the thread's open subtest. The returned trigger
                // fires once that subtest has been sent, so the caller must keep the file until
                // then.
                SubtestInfo subtestInfo = getSubtestInfo(threadId);
                if (subtestInfo != null) {
                    FileDescriptor desc = fileHandler.getByOriginalFile(Paths.get(filename));
                    CreateAttachmentTO createAttachmentTO = TransferObjectFactory.createCreateAttachment(filename, description,
                            desc.getSize(), desc.getKey());
                    SubtestAttachmentInfo attInfo = new SubtestAttachmentInfo(createAttachmentTO, desc);
                    subtestInfo.getAttachments().add(attInfo);
                    return attInfo.getDeleteTrigger();
                }
            } catch (RuntimeException e) {
                errorReporter.handleDirectError(e);
            }
        }
        // No test or no open subtest means nothing was queued, so the file may go at once.
        return DELETE_IMMEDIATELY;
    }

    public void addStep(Integer repetition, String sequenceName, String sequenceDescription, String parameterName, String parameterSetDescription) {
    }

    @Override
    public void addTestCase(FileDescriptor logfile, AddTestCaseInfo info, Object[][] metadata) {
        // Creates a separate, already finished test under the parent, independent of the test held
        // in the test field.
        if (parent.getId() == null) {
            return;
        }
        try {
            TestCaseType tcWrapper = new TestCaseType();
            tcWrapper.setName(info.getName());
            tcWrapper.setDescription(info.getDescription());
            int ordinal = parent.nextOrdinal();
            ZonedDateTime time = RSUtil.convert(info.getStartTime());
            CreateTestTO addedCreateTest = TransferObjectFactory.createCreateTest(false, tcWrapper, info.getTestCaseId(),
                    time, ordinal);
            // The comment travels with the create request, so no later modify call is needed.
            addedCreateTest.setTestComment(info.getTestcomment());
            ExamReportService rs = ExamReportServiceRepo.getInstance().get().reportService();
            TestTO addedTest = rs.testsApi().create(authorizingUser, parent.getId(), addedCreateTest);
            // Metadata and logfile failures are reported but do not stop finalization; only a
            // failed create skips the rest.
            try {
                addTestMetadata(rs, addedTest.getId(), metadata);
            } catch (Exception e) {
                errorReporter.handleDirectError(e);
            }
            try {
                CreateFileTO createFileTO = new CreateFileTO(logfile.getSize(), logfile.getKey());
                FileTO fileTO = rs.testsApi().createLogfile(authorizingUser, addedTest.getId(), createFileTO);
                RSUtil.uploadFile(authorizingUser, fileTO, fileHandler.getFilePath(logfile));
            } catch (Exception e) {
                errorReporter.handleDirectError(e);
            }
            ValuationEnum val = RSUtil.convertValuation(info.getValuation());
            // Finalized with the start time as the timestamp and the valuation given in info.
            rs.testsApi().finalizeTest(authorizingUser, addedTest.getId(),
                    new FinalizeTestTO(addedCreateTest.getStarttime(), val));
        } catch (Exception e) {
            errorReporter.handleDirectError(e);
        }
    }

    private void addTestMetadata(ExamReportService rs, Long testId, Object[][] metadata) throws CommunicationException, ReportServiceException {
        // Each metadata row is expected as {label, value, Object[] categories}. A row that is too
        // short or holds the wrong types is reported and skipped, and the remaining rows are still
        // sent in one modify call.
        if (metadata == null || metadata.length == 0) {
            return;
        }
        List<MetadataCategoryTO> tcMetadatas = new ArrayList<>(metadata.length);
        for (Object[] item : metadata) {
            try {
                String label = (String) item[0];
                String value = (String) item[1];
                Object[] category = (Object[]) item[2];
                // Labels are cut to 254 characters, as for subtest labels.
                RSUtil.addMetadata(tcMetadatas, StringUtil.limitLength(label, 254), value, false, category);
            } catch (ArrayIndexOutOfBoundsException e) {
                errorReporter.handleDirectError(
                        "Error adding metadata item to concurrent testcase. Invalid number of data fields.", e);
            } catch (ClassCastException e) {
                errorReporter.handleDirectError(
                        "Error adding metadata item to concurrent testcase. Unexpected data types found.", e);
            }
        }
        // Sent even if every row was skipped, in which case the array is empty.
        rs.metadataApi().modify(authorizingUser, testId, tcMetadatas.stream().toArray(MetadataCategoryTO[]::new));
    }

    public void setTestValuation(String valuation) {
        try {
            // Replaces the valuation outright, so unlike subtest valuations it can lower it; this
            // applies even before a test exists.
            testValuation = RSUtil.convertValuation(valuation);
        } catch (RuntimeException e) {
            errorReporter.handleDirectError(e);
        }
    }

    public void setTestComment(String comment) {
        // Only stored here; closeTest sends it if it differs from the comment the server returned
        // on creation.
        testComment = comment;
    }

    public void unregisterThread(String threadId) {
        try {
            // Sends this thread's open subtest when the thread ends, and does nothing if the
            // thread has none.
            savePreviousSubtestInfo(threadId);
        } catch (Exception e) {
            errorReporter.handleDirectError(e);
        }
    }

}
