/*
 * Keeps a run's open measurements in a map keyed by identifier. The create methods build a
 * descriptor and register it, get looks one up, and closeMeasurement removes one and closes it so
 * its data gets stored. A static helper copies MDF4 header and history metadata onto a report test
 * target. Creating a measurement with an identifier already in use replaces the earlier one in the
 * map without closing it.
 */
package de.vw.exam.client.reportservice.reporttarget;

import de.micronova.mdf.xml.FileHistory;
import de.micronova.mdf.xml.HeaderComment;
import de.vw.exam.client.reportservice.reporttarget.global.IReportServiceTestTarget;

import static de.vw.exam.client.reportservice.reporttarget.global.IReportServiceTestTarget.DEFAULT_CAT;
import static de.vw.exam.client.reportservice.reporttarget.global.IReportServiceTestTarget.HEADER_CAT;
import static de.vw.exam.client.reportservice.reporttarget.global.IReportServiceTestTarget.HISTORY_CAT;

import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MeasurementHandler {

	private final FileHandler fileHandler;

	private final Map<String, MeasurementDescriptor> measureMap = new HashMap<>();

	public MeasurementHandler(final FileHandler fileHandler) {
		this.fileHandler = fileHandler;
	}

	public DMeasureDescriptor createDMeasure(final String identifier, final String description) {
		final DMeasureDescriptor desc = new DMeasureDescriptor(fileHandler, identifier, description);
		measureMap.put(identifier, desc);
		return desc;
	}

	public PlaceholderDescriptor createPlaceholder(final String identifier) {
		final PlaceholderDescriptor desc = new PlaceholderDescriptor(identifier);
		measureMap.put(identifier, desc);
		return desc;
	}

	/**
	 * MDF4Descriptor does its file work in the constructor, so a failed read throws before put and
	 * leaves nothing registered.
	 */
	public MDF4Descriptor createMdf4(final String identifier, final Path file) throws IOException {
		final MDF4Descriptor desc = new MDF4Descriptor(fileHandler, identifier, file);
		measureMap.put(identifier, desc);
		return desc;
	}

	public MeasurementDescriptor closeMeasurement(final String identifier) throws IOException {
		// Because the entry is removed before close, a measurement whose close throws is no longer
		// tracked. An unknown identifier returns null without error.
		final MeasurementDescriptor desc = measureMap.remove(identifier);
		if (desc != null) {
			desc.close();
		}
		return desc;
	}

	public MeasurementDescriptor get(final String identifier) {
		return measureMap.get(identifier);
	}

	public Set<String> getIdentifiers() {
		// Returns a copy so callers can close measurements while iterating over the identifiers
		// without a ConcurrentModificationException.
		return new HashSet<>(measureMap.keySet());
	}

	/**
	 * Writes the header comment and each header property under HEADER_CAT, then five fixed history
	 * fields under HISTORY_CAT. All of them go in DEFAULT_CAT, keyed by the descriptor's name.
	 */
	public static void addMDF4MetaData(final IReportServiceTestTarget testTarget, final MDF4Descriptor descriptor) {
		final String identifier = descriptor.getName();
		final HeaderComment headerComment = descriptor.getComment();
		testTarget.addMeasurementMetadata(identifier, "comment", headerComment.getComment(), DEFAULT_CAT, HEADER_CAT);
		for (final Map.Entry<String, String> prop : headerComment.getProperties().entrySet()) {
			testTarget.addMeasurementMetadata(identifier, prop.getKey(), prop.getValue(), DEFAULT_CAT, HEADER_CAT);
		}

		final FileHistory fileHistory = descriptor.getHistory();
		testTarget.addMeasurementMetadata(identifier, "comment", fileHistory.getComment(), DEFAULT_CAT, HISTORY_CAT);
		testTarget.addMeasurementMetadata(identifier, "tool_id", fileHistory.getToolId(), DEFAULT_CAT, HISTORY_CAT);
		testTarget.addMeasurementMetadata(identifier, "tool_vendor", fileHistory.getToolVendor(), DEFAULT_CAT, HISTORY_CAT);
		testTarget.addMeasurementMetadata(identifier, "tool_version", fileHistory.getToolVersion(), DEFAULT_CAT, HISTORY_CAT);
		testTarget.addMeasurementMetadata(identifier, "user_name", fileHistory.getUserName(), DEFAULT_CAT, HISTORY_CAT);
	}

}
