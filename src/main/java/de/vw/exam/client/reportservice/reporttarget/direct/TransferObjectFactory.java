package de.vw.exam.client.reportservice.reporttarget.direct;

import de.vw.exam.client.reportservice.reporttarget.FileDescriptor;
import de.vw.exam.client.reportservice.reporttarget.MeasurementDescriptor;
import de.vw.exam.reportservice.common.basetypes.MeasurementType;
import de.vw.exam.reportservice.common.basetypes.ValuationEnum;
import de.vw.exam.reportservice.common.to.MetadataCategoryTO;
import de.vw.exam.reportservice.common.to.MetadataItemTO;
import de.vw.exam.reportservice.common.to.ModelMessageTO;
import de.vw.exam.reportservice.common.to.ReportElementKind;
import de.vw.exam.reportservice.common.to.SignalTO;
import de.vw.exam.reportservice.common.to.StatisticdataTO;
import de.vw.exam.reportservice.common.to.create.CreateAttachmentTO;
import de.vw.exam.reportservice.common.to.create.CreateErrorTO;
import de.vw.exam.reportservice.common.to.create.CreateFileTO;
import de.vw.exam.reportservice.common.to.create.CreateGroupTO;
import de.vw.exam.reportservice.common.to.create.CreateMeasurementTO;
import de.vw.exam.reportservice.common.to.create.CreateSignalTO;
import de.vw.exam.reportservice.common.to.create.CreateTestTO;
import de.vw.exam.shared.common.executionfile.model.TestCaseType;

import java.io.File;
import java.time.ZonedDateTime;

/**
 * Creation of transfer objects.
 * 
 */
public class TransferObjectFactory {

	/**
	 * Utility class, not instantiated.
	 */
	private TransferObjectFactory() {

	}

	/**
	 * A file attachment for reporting.
	 * 
	 * @param filename
	 *            The file name
	 * @param description
	 *            The file description
	 * @param size
	 *            The file content size, may be 0
	 * @param key
	 *            The key identifying the content, may be null
	 * @return the CreateAttachmentTO object
	 */
	public static CreateAttachmentTO createCreateAttachment(final String filename,
			final String description, final long size, final String key) {
		final CreateAttachmentTO ca = new CreateAttachmentTO();
		// Only the last path segment is sent as the name; for example "logs/run/a.txt" becomes
		// "a.txt". A null filename throws NullPointerException from the File constructor.
		ca.setName(new File(filename).getName()); // cut path
		ca.setDescription(description);
		// The size and key go into the file object unchanged, so a size of 0 and a null key reach
		// the transfer object as they are.
		ca.setFile(new CreateFileTO(size, key));
		return ca;
	}

	/**
	 * Create the transfer object to report an error.
	 * 
	 * @param testGroupId
	 *            The id of the parent test/group.
	 * @param name
	 *            The name of the error
	 * @param description
	 *            The description of the error
	 * @param timestamp
	 *            The point in time the error occurred
	 * @return error object
	 */
	public static CreateErrorTO createCreateError(final Long testGroupId, final String name,
			final String description, final ZonedDateTime timestamp) {
		final CreateErrorTO createError = new CreateErrorTO();
		createError.setTestId(testGroupId);
		createError.setName(name);
		createError.setDescription(description);
		createError.setTimestamp(timestamp);
		return createError;
	}

	/**
	 * Create the transfer object to report a group.
	 * 
	 * @param name
	 *            The group name
	 * @param description
	 *            The group description
	 * @param start
	 *            The group's starting time
	 * @param ordinal
	 *            The ordinal at it's "brother nodes"
	 * @return group object
	 */
	public static CreateGroupTO createCreateGroup(final String name, final String description,
			final ZonedDateTime start, final int ordinal) {
		final CreateGroupTO createGroup = new CreateGroupTO();
		createGroup.setName(name);
		createGroup.setDescription(description);
		createGroup.setStarttime(start);
		createGroup.setOrdinal(ordinal);
		return createGroup;
	}

	/**
	 * Create the transfer object to report a test.
	 * 
	 * @param isAdminTest
	 *            Whether the test is an admin test
	 * @param testcase
	 *            The testcase data
	 * @param testCaseId
	 *            ID of the test case
	 * @param startTime
	 *            When the test started
	 * @param ordinal
	 *            The ordinal at it's "brother nodes"
	 * @return test object
	 */
	public static CreateTestTO createCreateTest(final boolean isAdminTest, final TestCaseType testcase,
			final String testCaseId, final ZonedDateTime startTime, final int ordinal) {
		final CreateTestTO createTest = new CreateTestTO();
		// The name and description come from testcase, so testcase must not be null.
		createTest.setName(testcase.getName());
		createTest.setDescription(testcase.getDescription());
		// The test comment is always the fixed text "---". The comment held in testcase is never
		// used.
		createTest.setTestComment("---");
		createTest.setAdminTest(isAdminTest);
		createTest.setTestCaseId(testCaseId);
		createTest.setStarttime(startTime);
		createTest.setOrdinal(ordinal);
		return createTest;
	}

	/**
	 * Create the transfer object to write a metadata category.
	 * 
	 * @param categoryName
	 *            The category's name
	 * @return new metadata category
	 */
	public static MetadataCategoryTO createMetadataCategory(final String categoryName) {
		final MetadataCategoryTO md = new MetadataCategoryTO();
		md.setName(categoryName);
		// Every category built here is marked for export. No caller can turn this off through this
		// method.
		md.setExport(true);
		// Each metadata, model message and statistic object sets its own element kind. A copied
		// factory method that drops this line produces an untyped element.
		md.setType(ReportElementKind.METADATA_CATEGORY);
		return md;
	}

	/**
	 * Creates a transfer object for a metadata item.
	 * 
	 * @param label
	 *            The label of the item
	 * @param value
	 *            The value of the item
	 * @param ordinal
	 *            The ordinal at it's "brother nodes"
	 * @return new metadata item
	 */
	public static MetadataItemTO createMetadataItem(final String label, final String value,
			final int ordinal) {
		final MetadataItemTO mdi = new MetadataItemTO();
		mdi.setLabel(label);
		mdi.setValue(value);
		mdi.setOrdinal(ordinal);
		mdi.setType(ReportElementKind.METADATA_ITEM);
		return mdi;
	}

	/**
	 * Creates a transfer object for a model message.
	 * 
	 * @param name
	 *            Name identifying the type of message
	 * @param description
	 *            The content of the message
	 * @param valuation
	 *            Whether it was a success or an error
	 * @param timeStamp
	 *            When the message was sent
	 * @return the transfer object
	 */
	public static ModelMessageTO createModelMessage(final String name, final String description,
			final ValuationEnum valuation, final ZonedDateTime timeStamp) {
		final ModelMessageTO mm = new ModelMessageTO();
		mm.setName(name);
		mm.setDescription(description);
		mm.setValuation(valuation);
		mm.setTimestamp(timeStamp);
		mm.setType(ReportElementKind.MODELMESSAGE);
		return mm;
	}

	/**
	 * Create a transfer object for an statistic data item.
	 * 
	 * @param label
	 *            The label of the item
	 * @param value
	 *            The item's value as a string
	 * @return the transfer object
	 */
	public static StatisticdataTO createStatisticDataItem(final String label, final String value) {
		final StatisticdataTO statisticdata = new StatisticdataTO();
		statisticdata.setLabel(label);
		statisticdata.setValue(value);
		statisticdata.setType(ReportElementKind.STATISTICDATA);
		return statisticdata;
	}

	/**
	 * Builds the create measurement object.
	 * 
	 * @param meaInfo
	 *            The measurement info
	 * @param identifier
	 *            The measurement name
	 * @param mDes
	 *            File and measurement descriptors
	 * @return the create measurement transfer object
	 */
	public static CreateMeasurementTO createCreateMeasurementTO(final MeasurementInfo meaInfo,
			final String identifier, final MeasurementDescriptor mDes) {
		final CreateMeasurementTO toNewMeasurement = new CreateMeasurementTO();
		// The name comes from identifier, not from meaInfo.
		toNewMeasurement.setName(identifier);
		toNewMeasurement.setDescription(meaInfo.getDescription());
		// The measurement type is always MDF4, whatever the described file holds.
		toNewMeasurement.setMeasurementType(MeasurementType.MDF4);
		toNewMeasurement.setTimestamp(meaInfo.getStartTime());
		// The content size and key come from the file descriptor of mDes, not from meaInfo.
		final FileDescriptor desc = mDes.getFileDescriptor();
		toNewMeasurement.setContent(new CreateFileTO(desc.getSize(), desc.getKey()));
		// Each temporary signal adds one CreateSignalTO holding only its name and group name. The
		// order follows the map's value iteration. An empty map gives a measurement with no
		// signals. getSignals() must return a list that accepts additions.
		for (final SignalTO s : meaInfo.getTempSignals().values()) {
			toNewMeasurement.getSignals().add(new CreateSignalTO(s.getName(), s.getGroupName()));
		}
		return toNewMeasurement;
	}

}
