/*
 * Records one test case into an XML report model: initTest builds a TestXml and passes it to the
 * parent, later calls attach subtests, items, errors, attachments and metadata to it, and
 * closeTest writes the final valuation, duration and log file reference. Each thread id has at
 * most one open subtest, kept in subtestMap, and subtest-level calls reach only that thread's
 * current subtest. SubtestUtil recomputes a subtest's type when the subtest is replaced, its
 * thread unregisters, or the test closes. Most methods catch RuntimeException and pass it to the
 * error reporter, so bad input is reported rather than thrown. addTestCase instead builds a
 * separate, already complete test.
 */
package de.vw.exam.client.reportservice.reporttarget.xml;

import de.vw.exam.client.execution.testrunner.testrun.report.IReportTarget;
import de.vw.exam.client.reportservice.reporttarget.FileDescriptor;
import de.vw.exam.client.reportservice.reporttarget.global.AddTestCaseInfo;
import de.vw.exam.client.reportservice.reporttarget.global.IReportServiceTestTarget;
import de.vw.exam.client.utilities.util.util.TimeCalculator;
import de.vw.exam.reportservice.common.reportxml.model.AttachmentXml;
import de.vw.exam.reportservice.common.reportxml.model.ErrorXml;
import de.vw.exam.reportservice.common.reportxml.model.FileRefXml;
import de.vw.exam.reportservice.common.reportxml.model.MetadataCategoryXml;
import de.vw.exam.reportservice.common.reportxml.model.MetadataItemXml;
import de.vw.exam.reportservice.common.reportxml.model.SubtestItemXml;
import de.vw.exam.reportservice.common.reportxml.model.SubtestTypeXmlEnum;
import de.vw.exam.reportservice.common.reportxml.model.SubtestXml;
import de.vw.exam.reportservice.common.reportxml.model.TestTypeXmlEnum;
import de.vw.exam.reportservice.common.reportxml.model.TestXml;
import de.vw.exam.reportservice.common.reportxml.model.ValuationXmlEnum;
import de.vw.exam.shared.common.executionfile.model.TestCaseType;
import de.vw.exam.shared.common.util.FutureBoolean;

import java.nio.file.Paths;
import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Target to write xml reports for the test results.
 */
public class ReportServiceXMLTestTarget extends ReportServiceXMLMeasureTarget {
    /**
     * Receives each TestXml built here through add, and is shared with the instance that
     * repeatTest creates.
     */
    private final Parent                  parent;
    /**
     * Running test valuation: reset to INFO by initTest, raised by updateValuation, overwritten by
     * setTestValuation, and copied into both test valuations by closeTest.
     */
    private       ValuationXmlEnum        valuation;
    /**
     * Open subtest per thread id; an entry leaves the map when its thread starts another subtest
     * or unregisters, or when the test closes, and its type is recomputed first each time.
     */
    private final Map<String, SubtestXml> subtestMap = new HashMap<>();

    /**
     * Creates a report service test for a parent.
     *
     * @param parent       the parent the test is added to
     * @param reportTarget the report target.
     */
    public ReportServiceXMLTestTarget(Parent parent, IReportTarget reportTarget) {
        super(reportTarget);
        this.parent = parent;
    }

    /**
     * Not implemented.
     */
    public void initAnalysis(String analysisId, TestCaseType testCase, String testCaseId, Date startTime) {
        throw new UnsupportedOperationException("Analysis replay is not supported for this target");
    }

    public void initTest(TestCaseType testCase, String id, Date startTime) {
        try {
            // Resetting here keeps a previous run's valuation from carrying over when initTest is
            // called again on this instance.
            valuation  = ValuationXmlEnum.INFO;
            ZonedDateTime d        = ZonedDateTime.ofInstant(startTime.toInstant(), ZoneId.systemDefault());
            // Placeholder "PT0S", replaced by the real duration in closeTest.
            String        duration = Duration.ofMillis(0).toString();
            // Only the exact string "administrativeCase" gives ADMIN_TEST; any other type,
            // including null, gives TEST.
            TestTypeXmlEnum type = "administrativeCase".equals(testCase.getType())
                    ? TestTypeXmlEnum.ADMIN_TEST
                    : TestTypeXmlEnum.TEST;

            testXml = TestXml.builder()
                             .withDescription(testCase.getDescription())
                             .withDuration(duration)
                             .withFinalValuation(ValuationXmlEnum.INFO)
                             .withInitialValuation(ValuationXmlEnum.INFO)
                             .withName(testCase.getName())
                             .withStarttime(d)
                             .withTestCaseId(id)
                             .withTestComment("---")
                             .withType(type)
                             .build();
            parent.add(testXml);
            addModelConfigMetadataitem(testCase);
        } catch (RuntimeException e) {
            // If the failure happens before testXml is assigned, later calls that use testXml fail
            // and are reported here the same way.
            errorReporter.handleXmlError(e);
        }
    }

    /**
     * Not implemented.
     */
    public void closeAnalysis(String duration, Date endTime, String logfile) {
        throw new UnsupportedOperationException("Analysis replay is not supported for this target");
    }

    @Override
    public FutureBoolean closeTest(String duration, Date endTime, FileDescriptor logfile) {
        try {
            // Open subtests are finalized before the map is cleared, because after clearing
            // nothing refers to them any more.
            subtestMap.values().stream().forEach(s -> SubtestUtil.updateSubtestType(s));
            subtestMap.clear();
            testXml.setInitialValuation(valuation);
            testXml.setFinalValuation(valuation);
            long durationMs = TimeCalculator.calculateDuration(duration);
            // The parsed duration is stored in ISO-8601 form, e.g. 1500 ms becomes "PT1.5S".
            testXml.setDuration(Duration.ofMillis(durationMs).toString());
            // A null logfile throws here and is reported, leaving duration and valuations already
            // set but no log file reference.
            FileRefXml logfileRef = FileRefXml.builder()
                                              .withFileKey(logfile.getKey())
                                              .withFileSize(logfile.getSize())
                                              .build();
            testXml.setLogFile(logfileRef);
        } catch (RuntimeException e) {
            errorReporter.handleXmlError(e);
        }
        // DO_NOT_DELETE is returned even when an error was reported above.
        return DO_NOT_DELETE;
    }

    /**
     * Depends on the declaration order of ValuationXmlEnum: a constant declared after the current
     * one replaces it, and an earlier or equal one is ignored, so the value can only rise.
     */
    private void updateValuation(ValuationXmlEnum val) {
        if (val.ordinal() > valuation.ordinal()) {
            valuation = val;
        }
    }


    public void createSubtest(String label, String val, Date startTime, String threadId, String subtestType) {
        try {
            // Removing first closes this thread's previous subtest, so its type is fixed before a
            // new one takes its slot.
            SubtestXml previousSubtest = subtestMap.remove(threadId);
            if (previousSubtest != null) {
                SubtestUtil.updateSubtestType(previousSubtest);
            }
            ZonedDateTime   d               = ZonedDateTime.ofInstant(startTime.toInstant(), ZoneId.systemDefault());
            // "info" or "Info" both map to INFO; unknown text throws IllegalArgumentException,
            // which is reported, and no subtest is added because this happens before the add.
            ValuationXmlEnum subtestValuation = ValuationXmlEnum.valueOf(val.toUpperCase());
            // "SIMPLE_SUBTEST" becomes VALUE_SUBTEST and null or unknown text becomes
            // FREE_SUBTEST; updateSubtestType later overrides this from the items, keeping only
            // TABLE_SUBTEST when no item pattern matches.
            SubtestTypeXmlEnum type            = SubtestUtil.map(subtestType);
            SubtestXml      subtest             = SubtestXml.builder()
                                                            .withFinalValuation(subtestValuation)
                                                            .withInitialValuation(subtestValuation)
                                                            .withName(label)
                                                            .withTimestamp(d)
                                                            .withType(type)
                                                            .build();
            testXml.getSubtests()
                   .add(subtest);
            subtestMap.put(threadId, subtest);
            // A new subtest can raise the test valuation immediately.
            updateValuation(subtestValuation);
        } catch (RuntimeException e) {
            errorReporter.handleXmlError(e);
        }
    }

    public void addSubTestItem(String label, String value, String threadId) {
        try {
            SubtestXml subtest = subtestMap.get(threadId);
            // Without an open subtest on this thread the item is dropped and an
            // IllegalArgumentException is reported.
            if (subtest == null) {
                String message = "Could not create Subtest item. Please make sure to create a Subtest first.";
                errorReporter.handleXmlError(message, new IllegalArgumentException(message));
            } else {
                // Order and keys of items decide the final type: one "comment:" or "actual-value:"
                // item, or exactly "label:", "actual-value:", "rated-value:", "dimension:",
                // "comment:" in that order, gives a typed subtest.
                SubtestItemXml item = SubtestItemXml.builder()
                                                    .withKey(label)
                                                    .withValue(value)
                                                    .build();
                subtest.getSubtestItems()
                       .add(item);
            }
        } catch (RuntimeException e) {
            errorReporter.handleXmlError(e);
        }
    }

    /**
     * Errors are attached to the test only and do not change the valuation.
     */
    public void addError(String name, String description, Date time) {
        try {
            ZonedDateTime d = ZonedDateTime.ofInstant(time.toInstant(), ZoneId.systemDefault());
            ErrorXml errorXml = ErrorXml.builder()
                                        .withDescription(description)
                                        .withName(name)
                                        .withTimestamp(d)
                                        .build();
            testXml.getErrors()
                   .add(errorXml);
        } catch (RuntimeException e) {
            errorReporter.handleXmlError(e);
        }
    }

    public void setSubTestValuation(String val, String threadId) {
        try {
            SubtestXml subtest = subtestMap.get(threadId);
            if (subtest == null) {
                String message = "Could not set Subtest valuation. Please make sure to create a Subtest first.";
                errorReporter.handleXmlError(message, new IllegalArgumentException(message));
            } else {
                // The subtest's own valuation is replaced, but updateValuation can only raise the
                // test valuation, so lowering a subtest never lowers the test.
                ValuationXmlEnum subtestValuation = ValuationXmlEnum.valueOf(val.toUpperCase());
                subtest.setFinalValuation(subtestValuation);
                subtest.setInitialValuation(subtestValuation);
                updateValuation(subtestValuation);
            }
        } catch (RuntimeException e) {
            errorReporter.handleXmlError(e);
        }
    }

    @Override
    public FutureBoolean appendAttachment(String filename, String description, boolean deleteFile, String uuid) {
        try {
            // The attachment is resolved through the file handler by its original path before
            // conversion.
            FileDescriptor fd  = fileHandler.getByOriginalFile(Paths.get(filename));
            AttachmentXml  attachment = AttachmentUtil.convertToXml(fd, filename, description, uuid);
            testXml.getAttachments()
                   .add(attachment);
        } catch (RuntimeException e) {
            errorReporter.handleXmlError(e);
        }
        return DO_NOT_DELETE;
    }

    @Override
    public FutureBoolean appendSubTestAttachment(String filename, String description, boolean deleteFile, String threadId, String uuid) {
        try {
            SubtestXml subtest = subtestMap.get(threadId);
            if (subtest == null) {
                String message = "Could not add Subtest Attachment. Please make sure to create a Subtest first.";
                errorReporter.handleXmlError(message, new IllegalArgumentException(message));
                // Without an open subtest the file is not referenced by the report, so
                // DELETE_IMMEDIATELY is returned instead of DO_NOT_DELETE.
                return DELETE_IMMEDIATELY;
            } else {
                FileDescriptor fd         = fileHandler.getByOriginalFile(Paths.get(filename));
                AttachmentXml attachment = AttachmentUtil.convertToXml(fd, filename, description, uuid);
                subtest.getAttachments()
                       .add(attachment);
            }
        } catch (RuntimeException e) {
            errorReporter.handleXmlError(e);
        }
        return DO_NOT_DELETE;
    }

    public void addMetaDataItem(String label, String value, String[] category) {
        try {
            // The category array is the path resolved by MetadataUtil.getOrCreateMetadata under
            // the test's metadata.
            MetadataCategoryXml parentCategory = MetadataUtil.getOrCreateMetadata(testXml.getMetadata(), category);
            MetadataItemXml newItem = MetadataItemXml.builder()
                                                     .withLabel(label)
                                                     .withValue(value)
                                                     .build();
            // Always appends, so adding the same label twice yields two items;
            // overwriteMetaDataItem reuses an existing item instead.
            parentCategory.getMetadataItem()
                          .add(newItem);
        } catch (RuntimeException e) {
            errorReporter.handleXmlError(e);
        }
    }

    public void overwriteMetaDataItem(String label, String value, String[] category) {
        try {
            MetadataCategoryXml parentCategory = MetadataUtil.getOrCreateMetadata(testXml.getMetadata(), category);
            // The item with this label is reused or created, then its value replaced.
            MetadataItemXml     item           = MetadataUtil.getOrCreateItem(parentCategory.getMetadataItem(), label);
            item.setValue(value);
        } catch (RuntimeException e) {
            errorReporter.handleXmlError(e);
        }
    }

    public void setTestComment(String comment) {
        try {
            // Replaces the "---" placeholder set by initTest.
            testXml.setTestComment(comment);
        } catch (RuntimeException e) {
            errorReporter.handleXmlError(e);
        }
    }

    public void unregisterThread(String threadId) {
        try {
            // Closes the thread's open subtest so its type is finalized; later subtest calls from
            // this thread are reported until it creates a new subtest.
            SubtestXml previousSubtest = subtestMap.remove(threadId);
            if (previousSubtest != null) {
                SubtestUtil.updateSubtestType(previousSubtest);
            }
        } catch (RuntimeException e) {
            errorReporter.handleXmlError(e);
        }
    }

    /**
     * Not implemented.
     */
    public void addStep(Integer repetition, String sequenceName, String sequenceDescription, String parameterName, String parameterDescription) {
        // Not implemented
    }

    @Override
    public void addTestCase(FileDescriptor logfile, AddTestCaseInfo info, Object[][] metadata) {
        try {
            // Builds a complete test in one call, independent of testXml, valuation and
            // subtestMap; the duration stays "PT0S".
            ZonedDateTime d = ZonedDateTime.ofInstant(info.getStartTime()
                                                          .toInstant(),
                                                      ZoneId.systemDefault());
            ValuationXmlEnum testValuation = ValuationXmlEnum.valueOf(info.getValuation()
                                                                          .toUpperCase());
            TestXml test = TestXml.builder()
                                  .withDescription(info.getDescription())
                                  .withDuration(Duration.ofMillis(0).toString())
                                  .withFinalValuation(testValuation)
                                  .withInitialValuation(testValuation)
                                  .withName(info.getName())
                                  .withStarttime(d)
                                  .withTestCaseId(info.getTestCaseId())
                                  .withTestComment(info.getTestcomment())
                                  .withType(TestTypeXmlEnum.TEST)
                                  .build();
            parent.add(test);
            // A null metadata array adds no items.
            if (metadata != null) {
                // Each row is expected as {label, value, categoryPath}, e.g. {"Owner", "Team A",
                // new Object[]{"General"}}.
                for (Object[] obj : metadata) {
                    addMetadataItem(test, obj);
                }
            }
            FileRefXml logfileRef = FileRefXml.builder()
                                              .withFileKey(logfile.getKey())
                                              .withFileSize(logfile.getSize())
                                              .build();
            test.setLogFile(logfileRef);
        } catch (RuntimeException e) {
            errorReporter.handleXmlError(e);
        }
    }

    private void addMetadataItem(TestXml testToAddTo, Object[] data) {
        // testXml is swapped so addMetaDataItem writes into the given test, and the finally block
        // restores it whatever happens.
        TestXml originalTestXml = testXml;
        try {
            testXml = testToAddTo;
            String label = (String) data[0];
            String value = (String) data[1];
            Object[] category = (Object[]) data[2];
            String[] categoryString = new String[category.length];
            for (int i = 0; i<category.length; i++) {
                categoryString[i] = (String) category[i];
            }
            addMetaDataItem(label, value, categoryString);
        } catch (ArrayIndexOutOfBoundsException e) {
            // Only the reads and casts here can reach these handlers, because addMetaDataItem
            // catches its own runtime exceptions; e.g. a two-element row throws
            // ArrayIndexOutOfBoundsException.
            errorReporter.handleXmlError("Error adding metadata item to concurrent testcase. Invalid number of data fields.", e);
        } catch (ClassCastException e) {
            errorReporter.handleXmlError("Error adding metadata item to concurrent testcase. Unexpected data types found.", e);
        } finally {
            testXml = originalTestXml;
        }
    }

    @Override
    public IReportServiceTestTarget repeatTest() {
        // The new instance shares parent and reportTarget but starts with an empty subtest map and
        // needs its own initTest.
        return new ReportServiceXMLTestTarget(parent, reportTarget);
    }

    public void setTestValuation(String val) {
        try {
            // Unlike updateValuation, this sets the value directly and can lower it; later subtest
            // valuations can still raise it again.
            valuation = ValuationXmlEnum.valueOf(val.toUpperCase());
        } catch (RuntimeException e) {
            errorReporter.handleXmlError(e);
        }
    }
}
