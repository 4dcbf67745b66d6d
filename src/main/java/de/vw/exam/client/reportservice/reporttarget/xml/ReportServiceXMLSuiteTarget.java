package de.vw.exam.client.reportservice.reporttarget.xml;

import de.vw.exam.client.execution.executionfile.preferences.CodepathProvider;
import de.vw.exam.client.execution.testrunner.preferences.ReportServiceTargetPreferences;
import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;
import de.vw.exam.client.execution.testrunner.testrun.report.AbstractTestSuiteReportTarget;
import de.vw.exam.client.execution.testrunner.testrun.report.IReportTarget;
import de.vw.exam.client.reportservice.api.ExamReportServiceRepo;
import de.vw.exam.client.reportservice.api.MessageDigestProvider;
import de.vw.exam.client.reportservice.api.trustservice.StoreHashRequestTO;
import de.vw.exam.client.reportservice.reporttarget.ErrorReporter;
import de.vw.exam.client.reportservice.reporttarget.FileDescriptor;
import de.vw.exam.client.reportservice.reporttarget.FileHandler;
import de.vw.exam.client.reportservice.reporttarget.StoragePathProvider;
import de.vw.exam.client.reportservice.reporttarget.global.IReportServiceGroupTarget;
import de.vw.exam.client.reportservice.reporttarget.global.IReportServiceSuiteTarget;
import de.vw.exam.client.reportservice.reporttarget.localreport.LocalReportJson;
import de.vw.exam.client.reportservice.reporttarget.localreport.MetadataJson;
import de.vw.exam.reportservice.common.reportxml.control.ReportXmlWriter;
import de.vw.exam.reportservice.common.reportxml.model.AttachmentXml;
import de.vw.exam.reportservice.common.reportxml.model.FileRefXml;
import de.vw.exam.reportservice.common.reportxml.model.FileTypeXml;
import de.vw.exam.reportservice.common.reportxml.model.GroupXml;
import de.vw.exam.reportservice.common.reportxml.model.MetadataCategoryXml;
import de.vw.exam.reportservice.common.reportxml.model.MetadataItemXml;
import de.vw.exam.reportservice.common.reportxml.model.ModelMessageXml;
import de.vw.exam.reportservice.common.reportxml.model.ReportXml;
import de.vw.exam.reportservice.common.reportxml.model.StatisticdataItemXml;
import de.vw.exam.reportservice.common.reportxml.model.TeachdataItemXml;
import de.vw.exam.reportservice.common.reportxml.model.ValuationXmlEnum;
import de.vw.exam.reportservice.common.reportxml.util.XmlConverterUtil;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;
import de.vw.exam.shared.common.util.FutureBoolean;

import java.io.BufferedOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.codec.binary.Base64;

/**
 * Implements a report service target based on creating the XML files for the server part. This writes the report XML
 * file and a JSON file containing part of the report metadata into the local report directory.
 */
public class ReportServiceXMLSuiteTarget extends AbstractTestSuiteReportTarget implements IReportServiceSuiteTarget {

  /**
   * This is fixed at construction and reported back by getTargetDescription.
   */
  private final String targetDescription; // description of the use case (local, server, ...)
  private FileHandler fileHandler; // local file and path storage
  private ErrorReporter errorReporter; // error and protocol reporter

  private Path reportXmlPath; // file location where the report XML will be stored
  private ReportXml reportXml; // the report XML object itself

  private List<String> collectedProjectPath = new ArrayList<>(); // additional path elements collected by findOrCreateProject - only used if the full path cannot be determined from the suite
  private Path reportJsonPath; // file location where the report JSON will be stored
  private LocalReportJson reportJson = new LocalReportJson(); // the report JSON object itself


  /**
   * Creates the suite target.
   *
   * @param parent      captures the reference to the calling report target
   * @param description the description of the use case
   */
  public ReportServiceXMLSuiteTarget(IReportTarget parent, String description) {
    // The parent report target is passed on to the abstract base.
    super(parent);
    this.targetDescription = description;
  }

  /**
   * Initializes the instance. This will receive and store the global file and error handlers
   *
   * @param fHandler the global file handler
   * @param reporter the global error reporter
   */
  @Override
  public void init(FileHandler fHandler, ErrorReporter reporter) {
    // These must be set before any other call. Every catch block reports through errorReporter,
    // and all paths come from fileHandler.
    this.fileHandler = fHandler;
    this.errorReporter = reporter;
  }

  /**
   * Returns the description of the use case for this report target.
   *
   * @return the description
   */
  public String getTargetDescription() {
    return this.targetDescription;
  }

  /**
   * Add a new group.
   *
   * @param isAdminGroup TRUE if this is an admin group
   *
   * @return the target for the added group
   */
  @Override
  public IReportServiceGroupTarget addGroup(boolean isAdminGroup) {
    // Group targets write into this report object, so initReport must have created reportXml
    // first.
    Parent parent = new Parent(reportXml);
    return new ReportServiceXMLGroupTarget(parent, this.reportTarget, this.reportPath);
  }

  /**
   * Append one metadata item.
   */
  public void addMetaDataItem(String label, String value, String... categories) {
    try {
      // get or create the metadata for this category
      MetadataCategoryXml parentCategory = MetadataUtil.getOrCreateMetadata(reportXml.getMetadata(), categories);
      // This appends even when the label already exists in the category. overwriteMetaDataItem
      // replaces instead.
      MetadataItemXml newItem = MetadataItemXml.builder().withLabel(label).withValue(value).build();
      parentCategory.getMetadataItem().add(newItem);

      // for default category, also write to JSON
      if ("(default)".equals(parentCategory.getCategory())) {
        MetadataJson json = new MetadataJson(label, value);
        // The JSON mirror is appended as well, so repeated labels give duplicate JSON entries.
        reportJson.getMetadata().add(json);
      }
    } catch (RuntimeException e) {
      this.errorReporter.handleXmlError(e);
    }
  }

  /**
   * Overwrite one metadata item, creating it if it does not exist yet.
   */
  public void overwriteMetaDataItem(String label, String value, String... categories) {
    try {
      // get or create the metadata for this category
      MetadataCategoryXml parentCategory = MetadataUtil.getOrCreateMetadata(reportXml.getMetadata(), categories);
      // Only the item with this label is changed. A missing one is created, so repeated calls
      // leave a single item.
      MetadataItemXml item = MetadataUtil.getOrCreateItem(parentCategory.getMetadataItem(), label);
      item.setValue(value);
      // for default category, also write to JSON
      if ("(default)".equals(parentCategory.getCategory())) {
        overwriteJsonMeta(label, value);
      }
    } catch (RuntimeException e) {
      this.errorReporter.handleXmlError(e);
    }
  }

  /**
   * Append one file as attachment.
   *
   * @param filename    the file name to attach
   * @param description user description provided
   * @param deleteFile  if caller intends to delete the file after attachment.
   *
   * @return always DO_NOT_DELETE
   */
  @Override
  public FutureBoolean appendAttachment(String filename, String description, boolean deleteFile, String uuid) {
    // Returns DO_NOT_DELETE whatever deleteFile says. The attachment is built from the file
    // handler's descriptor for the original path.
    try {
      // add the file to the file handler
      FileDescriptor fd = fileHandler.getByOriginalFile(Paths.get(filename));
      // create the Xml representation of the attachment
      AttachmentXml attachment = AttachmentUtil.convertToXml(fd, filename, description, uuid);
      // and append to the existing list
      reportXml.getAttachments().add(attachment);
    } catch (RuntimeException e) {
      this.errorReporter.handleXmlError(e);
    }
    // we never have to be deleted here
    return DO_NOT_DELETE;
  }

  /**
   * Add one log message as protocol entry.
   *
   * @param name        name of the message
   * @param description information to store
   * @param valuation   valuation result
   * @param timestamp   time of the information
   */
  public void addModelMessage(String name, String description, String valuation, Date timestamp) {
    // The timestamp is converted in the system default zone. A null timestamp throws and is
    // reported.
    try {
      // convert the date to ZonedDateTime
      ZonedDateTime d = ZonedDateTime.ofInstant(timestamp.toInstant(), ZoneId.systemDefault());
      // The valuation string must match an enum constant name after uppercasing. An unknown or
      // null value throws, is reported below, and the message is not added.
      ValuationXmlEnum val = ValuationXmlEnum.valueOf(valuation.toUpperCase());
      ModelMessageXml modelMessage = ModelMessageXml.builder().
              withDescription(description)
              .withName(name)
              .withTimestamp(d)
              .withValuation(val)
              .build();
      reportXml.getModelMessages().add(modelMessage);
    } catch (RuntimeException e) {
      this.errorReporter.handleXmlError(e);
    }
  }

  /**
   * Append a value to the statistics.
   *
   * @param label     the name/label of the statistics entry
   * @param value     the value to add
   */
  public void addStatisticDataItem(String label, String value) {
    try {
      StatisticdataItemXml item = StatisticdataItemXml.builder()
                                                      .withLabel(label)
                                                      .withValue(value)
                                                      .build();
      reportXml.getStatisticdata().add(item);
    } catch (RuntimeException e) {
      this.errorReporter.handleXmlError(e);
    }
  }

  /**
   * Add project by name. Here the project name is only memorized and used for the report path if the suite does not
   * provide one.
   */
  public void findOrCreateProject(String projectName, String desc) {
    // in our "local" case we simply memorize this
    collectedProjectPath.add(projectName);
  }

  /**
   * Initializes this instance with the report name and writes the first metadata.
   *
   * @param suite     the suite for which this report should be created
   * @param repName   the name for this report
   * @param repPath   the path for the report though the projects
   * @param startTime start of the report
   */
  @Override
  public void initReport(TestSuiteType suite, String repName, String repPath, Date startTime) {
    // call parent
    super.initReport(suite, repName, repPath, startTime);

    try {
      // initialize the report xml path
      reportXmlPath = fileHandler.getLocalReportDir().resolve(repName + ".xml");
      // initialize the report json path
      reportJsonPath = fileHandler.getLocalReportDir().resolve(repName + ".json");

      // initialize the report object
      FileTypeXml type = XmlConverterUtil.createFileType();
      ZonedDateTime d = ZonedDateTime.ofInstant(startTime.toInstant(), ZoneId.systemDefault());
      // The random UUID differs per report, but the file paths depend only on repName, so a second
      // report with the same name overwrites both files.
      String reportUuid = UUID.randomUUID().toString();
      reportXml = ReportXml.builder().withFileType(type)
                           .withIsCollection(Boolean.FALSE)
                           .withDescription(suite.getDescription())
                           .withName(repName)
                           .withStarttime(d)
                           .withTestsuite(suite.getId())
                           .withUuid(reportUuid)
                           .build();

      // initialize the report metadata
      reportJson.setName(repName);
      // The JSON start time uses the same zoned value as the XML start time.
      reportJson.setStartDateTime(d);

      // initialize the project path
      initReportPath(suite);

      // here, write some initial metadata
      // test run metadata
      TestRunData data = TestRunData.getInstance();

      //read code path
      String codePath = CodepathProvider.getCodepath();
      // add System Configurations metadata
      addSysConfigMetadataitem(suite, "SystemConfigurations", data, codePath, null);

      // add Model metadata
      addModelConfigMetadataitem(suite, "ModelConfiguration");

      // add Code Lib Metadata
      addCodeSyncMetadataitem(suite, "CodeSync", codePath, null);

    } catch (RuntimeException e) {
      this.errorReporter.handleXmlError(e);
    }

    // make sure we have written somehow valid info into the files
    try {
      // This has its own try so the files are still written when building the report above failed
      // partway.
      saveData();
    } catch (RuntimeException e) {
      this.errorReporter.handleXmlError(e);
    }
  }

  /**
   * Constructs Report with FileSize and writes the hash.
   *
   * @return DO_NOT_DELETE.
   */
  @Override
  public FutureBoolean closeReport(FileDescriptor logfile) {
    // close off the report object
    try {
      // A null logfile or any failure here is reported, and the finally block below still writes
      // the report files.
      FileRefXml logfileRef = FileRefXml.builder().withFileKey(logfile.getKey()).withFileSize(logfile.getSize()).build();
      reportXml.setLogFile(logfileRef);

      // determine final overall valuation
      ValuationXmlEnum valuation = ValuationXmlEnum.INFO;
      // Overall valuation is the group final valuation with the highest ordinal, so this relies on
      // the declaration order of ValuationXmlEnum. With no groups it stays INFO.
      for (GroupXml grp : reportXml.getGroups()) {
        if (grp.getFinalValuation().ordinal() > valuation.ordinal()) {
          valuation = grp.getFinalValuation();
        }
      }
      reportJson.setValuation(valuation.name());
    } catch (RuntimeException e) {
      this.errorReporter.handleXmlError(e);
    } finally {
      // we have now added all data we will have, write the report XML, calculate its checksum and store it
      // - the filekey is time-based
      try {
        saveDataAndHash();
      } catch (RuntimeException e) {
        this.errorReporter.handleXmlError(e);
      }
    }

    // we do never have to be deleted here
    return DO_NOT_DELETE;
  }

  /**
   * Internal helper to copy the XML object state to the local file(s)
   */
  public void saveData() {
    // simple: write the report XML object.
    try (BufferedOutputStream os = new BufferedOutputStream(Files.newOutputStream(reportXmlPath))) {
      // Files.newOutputStream truncates by default, so each save rewrites the whole file from the
      // current object state.
      ReportXmlWriter writer = new ReportXmlWriter(os, reportXml);
      writer.writeReportXml();
    } catch (Exception e) {
      this.errorReporter.handleXmlError("Error writing Report XML", e);
    }

    // also write the JSON data
    this.saveJson();
  }

  /**
   * Add one file as training data.
   *
   * @param fileDescriptor the file descriptor of the local file
   * @param uuid           the id of the model
   * @param identifier     files unique identifier
   * @param callstack      the stacktrace for this file
   *
   * @return always DO_NOT_DELETE
   */
  @Override
  public FutureBoolean teachFile(FileDescriptor fileDescriptor, String uuid, String identifier, int callstack) {
    try {
      // Only the key and size of the descriptor are recorded, not the file content.
      FileRefXml fileRef = FileRefXml.builder().withFileKey(fileDescriptor.getKey())
                                     .withFileSize(fileDescriptor.getSize())
                                     .build();
      TeachdataItemXml teachdataXml = TeachdataItemXml.builder()
                                                      .withCallstack(callstack)
                                                      .withFileRef(fileRef)
                                                      .withIdentifier(identifier)
                                                      .withTest(uuid)
                                                      .build();
      // The uuid is stored as the test reference of the teach data item.
      reportXml.getTeachdataItems().add(teachdataXml);
    } catch (RuntimeException e) {
      this.errorReporter.handleXmlError(e);
    }
    return DO_NOT_DELETE;
  }

  /// PRIVATE STUFF ///

  /**
   * Internal helper - this will build the project path from the given suite.
   *
   * @param suite the suite of this report
   */
  private void initReportPath(TestSuiteType suite) {
    // collect the path from the suite information (if any)
    String[] path = StoragePathProvider.getPathFromSuite(suite);
    // A path from the suite takes precedence, and collected project names are then ignored. An
    // empty array adds no projects at all.
    if (path != null) {
      // loop over the elements and attach each element to the path
      for (String p : path) {
        reportJson.getProjects().add(p);
      }
    } else {
      // no path from the suite - use preferences for target project
      String mainProjectName = new ReportServiceTargetPreferences().getTargetProjectName();
      // Null or empty preference falls back to the fixed name "not_configured".
      if (mainProjectName == null || mainProjectName.isEmpty()) {
        mainProjectName = "not_configured";
      }
      // Names from findOrCreateProject appear only if they were collected before initReport, since
      // this runs once there.
      reportJson.getProjects().add(mainProjectName);
      // include all collected elements from findOrCreateProject, so we don't hide these elements completely
      for (String collectedPath : collectedProjectPath) {
        reportJson.getProjects().add(collectedPath);
      }
    }
  }


  /**
   * Internal helper to copy the local objects to file and calculate the hash + store it on the server
   */
  private void saveDataAndHash() {

    // The digest sees exactly the bytes written to the XML file because DigestOutputStream sits
    // beneath the buffer. Closing the buffered stream flushes its remaining bytes through the
    // digest before md.digest() is called.
    MessageDigest md = MessageDigestProvider.getDigest(); // prepare the digest calculation
    // first, write the report XML object with the given MD for the checksum.
    try (BufferedOutputStream os = new BufferedOutputStream(new DigestOutputStream(Files.newOutputStream(reportXmlPath), md))) {
      ReportXmlWriter writer = new ReportXmlWriter(os, reportXml);
      writer.writeReportXml();
    } catch (Exception e) {
      this.errorReporter.handleXmlError("Error writing Report XML", e);
    }
    // calculate checksum as base64 over the data
    final byte[] digest = md.digest();
    String checksum = Base64.encodeBase64String(digest);
    // calculate the filekey
    String fileKey = System.currentTimeMillis() + "_" + System.getenv("COMPUTERNAME") + "_00000";
    // store the hash value via the trust service
    try {
      // The filekey is the current millis, the COMPUTERNAME variable and a fixed suffix, e.g.
      // "1234_PC01_00000". It goes into the JSON only after the trust service accepted the hash.
      // saveJson below runs either way, so the JSON file written last reflects the outcome.
      ExamReportServiceRepo.getInstance().getOrCreate().trustService().hashApi().storeHash(new StoreHashRequestTO(fileKey, checksum));
      reportJson.setFilekey(fileKey); // now and only now should we have filekey set
    } catch (Exception e) {
      this.errorReporter.handleXmlError("Unable to store checksum for Report XML.", e);
    }

    // also write the JSON data
    this.saveJson();
  }


  /**
   * Internal helper to write the JSON object state to file
   */
  private void saveJson() {
    // simple: write the report metadata object.
    try (BufferedOutputStream os = new BufferedOutputStream(Files.newOutputStream(reportJsonPath))) {
      // This overwrites the whole JSON file from the current object state. It is called after
      // every XML save, including when the XML write failed.
      reportJson.serialize(os);
    } catch (Exception e) {
      this.errorReporter.handleXmlError("Error writing Report Metadata JSON", e);
    }
  }

  /**
   * Internal helper - provide access to the metadata of the json-object to write metadata directly there.
   *
   * @param label label
   * @param value value
   */
  private void overwriteJsonMeta(String label, String value) {
    // try to overwrite an existing metadata
    boolean found = false;
    for (MetadataJson existing : reportJson.getMetadata()) {
      // Only the first entry with a matching key is updated. A null label throws here, and the
      // exception is reported by overwriteMetaDataItem.
      if (label.equals(existing.getKey())) {
        existing.setValue(value);
        found = true;
        break;
      }
    }
    if (!found) {
      MetadataJson json = new MetadataJson(label, value);
      reportJson.getMetadata().add(json);
    }
  }
}
