/*
 * Static helpers for the direct report service client: converting raw string, int and Date values
 * into the service's types, building a nested metadata category tree, and creating an attachment
 * and then uploading its file. Metadata items are placed by finding or creating categories level
 * by level from the root list. Attachment upload is two steps: the attachments API creates the
 * record and returns file coordinates, then the file service transfer API uploads the local file
 * to that key and bucket and blocks until the transfer completes.
 */
package de.vw.exam.client.reportservice.reporttarget.direct;

import de.vw.exam.client.reportservice.api.ExamReportServiceRepo;
import de.vw.exam.client.reportservice.api.ReportServiceException;
import de.vw.exam.client.reportservice.api.fileservice.FileTransferStatus;
import de.vw.exam.client.reportservice.api.fileservice.TransferApi;
import de.vw.exam.client.reportservice.api.reportservice.AttachmentsApi;
import de.vw.exam.client.reportservice.reporttarget.FileDescriptor;
import de.vw.exam.client.reportservice.reporttarget.FileHandler;
import de.vw.exam.client.utilities.rpc.security.AuthenticationException;
import de.vw.exam.reportservice.common.basetypes.MeasureviewMode;
import de.vw.exam.reportservice.common.basetypes.ValuationEnum;
import de.vw.exam.reportservice.common.to.AttachmentWithFileTO;
import de.vw.exam.reportservice.common.to.FileTO;
import de.vw.exam.reportservice.common.to.MetadataCategoryTO;
import de.vw.exam.reportservice.common.to.MetadataItemTO;
import de.vw.exam.reportservice.common.to.create.CreateAttachmentTO;
import de.vw.exam.shared.common.util.StringUtil;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * A utility class for all functions needed by the direct ReportService client.
 *
 */
public class RSUtil {
	/**
	 * Category used when no categories are given or a category name is empty.
	 */
	private static final String METADATA_DEFAULT_CATEGORY = "(default)";

	private RSUtil() {
		// Empty constructor to prevent instantiation of utility class.
	}

	/**
	 * Keeps the same instant and expresses it in the JVM's default time zone.
	 */
	public static ZonedDateTime convert(final Date timestamp) {
		final Instant instant = Instant.ofEpochMilli(timestamp.getTime());
		return ZonedDateTime.ofInstant(instant, ZoneId.systemDefault());
	}

	public static ValuationEnum convertValuation(final String valuation) {
		// Matching ignores case because the input is uppercased first; a name with no matching
		// constant makes valueOf throw IllegalArgumentException.
		return ValuationEnum.valueOf(valuation.toUpperCase());
	}

	public static boolean convertOnOff(final String onOff) {
		// Only the exact lowercase string "on" is true; "ON", "off" and null all give false.
		return "on".equals(onOff);
	}

	public static MeasureviewMode convertMeasurementMode(final int modeInt) {
		// Mode 2 gives MULTIPLE and 3 gives SEPARATE; any other value, such as 0 or 1, falls back
		// to SINGLE.
		switch (modeInt) {
			case 2:
				return MeasureviewMode.MULTIPLE;
			case 3:
				return MeasureviewMode.SEPARATE;
			default:
				return MeasureviewMode.SINGLE;
		}
	}

	/**
	 * With overwrite, the first item in the target category with the same label gets the new
	 * value; otherwise a new item is appended whose ordinal is the current item count, e.g. 2 for
	 * the third item.
	 */
	public static void addMetadata(final List<MetadataCategoryTO> root, final String label, final String value,
		final boolean overwrite, final Object[] categories) {
		final MetadataCategoryTO parent = getOrAddMetadataCategories(root, categories);
		MetadataItemTO item = null;
		if (overwrite) {
			for (final MetadataItemTO sibling : parent.getItems()) {
				if (sibling.getLabel().equals(label)) {
					item = sibling;
					break;
				}
			}
		}
		if (item == null) {
			item = TransferObjectFactory.createMetadataItem(label, value, parent.getItems().size());
			parent.getItems().add(item);
			item.setParent(parent);
		} else {
			item.setValue(value);
		}
	}

	/**
	 * Each name descends one level, e.g. {"A", "B"} finds or creates A in the root list, then B
	 * among A's children, and returns B; an empty array yields the default category at root level.
	 */
	private static MetadataCategoryTO getOrAddMetadataCategories(final List<MetadataCategoryTO> root,
		final Object[] metadataCategories) {
		List<MetadataCategoryTO> parentList = root;
		MetadataCategoryTO parent = null;
		for (final Object category : metadataCategories) {
			// Elements must be Strings; any other type makes this cast throw ClassCastException.
			parent = getOrAddMetadataCategory(parentList, (String) category);
			parentList = parent.getChildren();
		}
		return parent != null ? parent
				: getOrAddMetadataCategory(parentList, METADATA_DEFAULT_CATEGORY);
	}

	private static MetadataCategoryTO getOrAddMetadataCategory(final List<MetadataCategoryTO> parentList,
		final String category) {
		// Matching is exact and case-sensitive, returning the first child whose name equals the
		// effective category.
		final String effectiveCategory = StringUtil.isEmpty(category) ? METADATA_DEFAULT_CATEGORY : category;
		for (final MetadataCategoryTO child : parentList) {
			if (child.getName().equals(effectiveCategory)) {
				return child;
			}
		}
		final MetadataCategoryTO child = TransferObjectFactory.createMetadataCategory(effectiveCategory);
		parentList.add(child);
		return child;
	}

	public static void appendAttachment(final String authorizingUser, final Long parentId, final CreateAttachmentTO create,
		final FileDescriptor fileDescriptor, final FileHandler fileHandler)
		throws AuthenticationException, ReportServiceException, IOException {
		// The attachment record is created first, because its returned file entry supplies the key
		// and bucket the upload needs.
		final AttachmentsApi api = ExamReportServiceRepo.getInstance().get().reportService().attachmentsApi();
		final AttachmentWithFileTO attachment = api.create(authorizingUser, parentId, create);

		// Nothing here removes the created attachment if the upload throws.
		RSUtil.uploadFile(authorizingUser, attachment.getFile(), fileHandler.getFilePath(fileDescriptor));
	}

	/**
	 * Uploads the file with the given filePath to the ReportService using the information in the given {@link FileTO}.
	 *
	 * @throws IOException
	 *         if the upload is not successful
	 * @throws AuthenticationException
	 */
	public static void uploadFile(final String authorizingUser, final FileTO fileTO, final Path filePath)
		throws IOException, AuthenticationException {
		final TransferApi tApi = ExamReportServiceRepo.getInstance().get().fileService().transferApi();
		final FileTransferStatus status =
			tApi.upload(authorizingUser, filePath, fileTO.getKey(), fileTO.getBucketName());
		// Interruption and runtime failures while waiting are rethrown as IOException, so callers
		// handle a single exception type.
		try {
			status.waitForCompletion();
		} catch (InterruptedException | RuntimeException e) {
			throw new IOException("Unable to upload file to file service. " + e.getMessage(), e);
		}
	}

}
