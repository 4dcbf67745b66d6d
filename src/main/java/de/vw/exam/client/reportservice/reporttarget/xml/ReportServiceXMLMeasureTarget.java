/*
 * Builds the XML report model for a test case's measurements. Each measurement becomes a
 * MeasurementXml that is appended to testXml and kept in measureMap under its identifier, so that
 * later calls can look it up to add metadata, signals, measureviews, signal systems, cursors and
 * ranges. Measureviews are created on first use by name, each starting with a "yAxis" system plus
 * enabled signalviews for every signal already known. init must run first, because the handlers it
 * stores are used by the other methods. Most public methods catch runtime failures and pass them
 * to errorReporter instead of throwing.
 */
package de.vw.exam.client.reportservice.reporttarget.xml;

import de.micronova.mdf.api.Channel;
import de.micronova.mdf.api.ChannelGroup;
import de.vw.exam.client.execution.testrunner.testrun.report.AbstractTestCaseReportTarget;
import de.vw.exam.client.execution.testrunner.testrun.report.IReportTarget;
import de.vw.exam.client.reportservice.reporttarget.DMeasureDescriptor;
import de.vw.exam.client.reportservice.reporttarget.ErrorReporter;
import de.vw.exam.client.reportservice.reporttarget.FileDescriptor;
import de.vw.exam.client.reportservice.reporttarget.FileHandler;
import de.vw.exam.client.reportservice.reporttarget.MDF4Descriptor;
import de.vw.exam.client.reportservice.reporttarget.MeasurementDescriptor;
import de.vw.exam.client.reportservice.reporttarget.MeasurementHandler;
import de.vw.exam.client.reportservice.reporttarget.global.IReportServiceTestTarget;
import de.vw.exam.reportservice.common.reportxml.model.FileRefXml;
import de.vw.exam.reportservice.common.reportxml.model.MeasurementTypeXmlEnum;
import de.vw.exam.reportservice.common.reportxml.model.MeasurementXml;
import de.vw.exam.reportservice.common.reportxml.model.MeasureviewModeXmlEnum;
import de.vw.exam.reportservice.common.reportxml.model.MeasureviewXml;
import de.vw.exam.reportservice.common.reportxml.model.MetadataCategoryXml;
import de.vw.exam.reportservice.common.reportxml.model.MetadataItemXml;
import de.vw.exam.reportservice.common.reportxml.model.SignalSystemXml;
import de.vw.exam.reportservice.common.reportxml.model.SignalXml;
import de.vw.exam.reportservice.common.reportxml.model.SignalviewXml;
import de.vw.exam.reportservice.common.reportxml.model.TestXml;
import de.vw.exam.reportservice.common.reportxml.model.TraceCursorXml;
import de.vw.exam.shared.common.util.FutureBoolean;
import de.vw.exam.shared.common.util.StringUtil;

import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * an abstract base class for measurement targets implemented for the web-based report. <br>
 * 
 * the structure generated for the xml representation is as follows:
 * 
 * <pre>
 * {@code
 *    MeasurementXml:                            // this measurement
 *         FileRefXml: mdf4 file()           // reference to the file contents (as seen in the file handler !)
 *         MeasureviewXml: default()        // the standard representation
 *             SignalSystems*()
 *                 SignalviewXml()* 
 *             TraceCursorXml()               // with signalref
 *         MeasureviewXml*(named)             // further named measureviews
 *             SignalSystems*()
 *                 SignalviewXml()*
 *             TraceCursorXml()               // with signalref            
 *         SignalXml* (name)                  // signals of the measurement
 * }
 * </pre>
 */

public abstract class ReportServiceXMLMeasureTarget extends AbstractTestCaseReportTarget
		implements IReportServiceTestTarget {
	/**
	 * Test node that new measurements are appended to; it must be non-null before any append call,
	 * otherwise the NullPointerException is caught and reported.
	 */
	protected TestXml testXml;
	protected FileHandler fileHandler;
	protected MeasurementHandler measureHandler;
	protected ErrorReporter errorReporter;
	/**
	 * Lookup of live measurements by identifier. Appending the same identifier twice replaces the
	 * map entry, but both measurements stay in testXml. finalizeMeasurement removes the entry, so
	 * later lookups of that identifier fail.
	 */
	private Map<String, MeasurementXml> measureMap;

	public ReportServiceXMLMeasureTarget(IReportTarget reportTarget) {
		super(reportTarget);
		this.measureMap = new HashMap<String, MeasurementXml>();
	}

	@Override
	public void init(final FileHandler fHandler, final MeasurementHandler mHandler, final ErrorReporter reporter) {
		this.fileHandler = fHandler;
		this.measureHandler = mHandler;
		this.errorReporter = reporter;
	}

	/**
	 * Static counter shared by all instances and never reset; it yields ids "s1", "s2", … across
	 * every measurement in the process.
	 */
	private static long nextSignalId = 1;

	@Override
	public FutureBoolean finalizeMeasurement(final String identifier, final MeasurementDescriptor desc) {
		try {
			if (desc instanceof DMeasureDescriptor) {
				FileDescriptor fileDesc = desc.getFileDescriptor();
				FileRefXml fileRef = FileRefXml.builder().withFileKey(fileDesc.getKey()).withFileSize(fileDesc.getSize())
						.build();
				MeasurementXml measureXml = measureMap.remove(identifier);
				measureXml.setFileRef(fileRef);
			}
		} catch (RuntimeException e) {
			errorReporter.handleXmlError(e);
		}
		return DO_NOT_DELETE;
	}

	/**
	 * Registers an MDF_4 measurement without a file reference; finalizeMeasurement adds the
	 * reference later. The default view is created at once with an empty "yAxis" system, and
	 * addSignalData then fills it.
	 */
	public void appendMeasureData(final String identifier, final String description) {
		try {
			MeasurementXml measureXml = MeasurementXml.builder()
					.withDescription(description)
					.withName(identifier)
					.withTimestamp(ZonedDateTime.now())
					.withType(MeasurementTypeXmlEnum.MDF_4)
					.build();
			measureMap.put(identifier, measureXml);
			testXml.getMeasurements().add(measureXml);
			getOrCreateMeasureview(measureXml, DEFAULT_VIEW_NAME);
		} catch (RuntimeException e) {
			errorReporter.handleXmlError(e);
		}

	}

	/**
	 * completes the measurement, by referencing the MDF4 file and putting default information into the
	 * MeasurementXml datablock. This implementation includes all channels and channelgroups into one default
	 * view.
	 */
	@Override
	public FutureBoolean appendMeasurement(final String identifier, final String filename, final String description,
			final String type, final boolean deleteFile) {
		try {
			// A descriptor of another type causes a ClassCastException, which is reported, and
			// nothing is added to the report.
			MDF4Descriptor md = (MDF4Descriptor) measureHandler.get(identifier);
			FileDescriptor fileDesc = md.getFileDescriptor();
			FileRefXml fileRef = FileRefXml.builder().withFileKey(fileDesc.getKey()).withFileSize(fileDesc.getSize())
					.build();
			MeasurementXml measureXml = MeasurementXml.builder()
					.withDescription(description)
					.withName(identifier)
					.withTimestamp(ZonedDateTime.now())
					.withType(MeasurementTypeXmlEnum.MDF_4)
					.withFileRef(fileRef)
					.build();
			// The measurement is in the map and in testXml before signals are added, so if
			// addDefaultData fails, the partly filled measurement remains in both.
			measureMap.put(identifier, measureXml);
			testXml.getMeasurements().add(measureXml);
			addDefaultData(md, measureXml, identifier);
		} catch (RuntimeException e) {
			errorReporter.handleXmlError(e);
		}
		return DO_NOT_DELETE;
	}

	/**
	 * appends a measurement that does not refer to a mdf4 file
	 */
	public void appendPlaceholderMeasurement(final String identifier, final String description) {
		try {
			MeasurementXml measureXml = MeasurementXml.builder()
					.withDescription(description)
					.withName(identifier)
					.withTimestamp(ZonedDateTime.now())
					.withType(MeasurementTypeXmlEnum.PLACEHOLDER)
					.build();
			measureMap.put(identifier, measureXml);
			// No default view is created here; views appear only when a later call asks for one by
			// name.
			testXml.getMeasurements().add(measureXml);
		} catch (RuntimeException e) {
			errorReporter.handleXmlError(e);
		}
	}

	@Override
	public void addMeasurementMetadata(final String identifier, final String label, final String value,
			final String... category) {
		try {
			// For an unknown identifier, getMeasurement returns a detached object, so the metadata
			// is silently dropped after the error is reported.
			MeasurementXml measureXml = getMeasurement(identifier);
			// The varargs category array is the path of nested metadata categories under which the
			// item is placed.
			MetadataCategoryXml parentCategory = MetadataUtil.getOrCreateMetadata(measureXml.getMetadata(), category);
			MetadataItemXml newItem = MetadataItemXml.builder().withLabel(label).withValue(value).build();
			parentCategory.getMetadataItem().add(newItem);
		} catch (RuntimeException e) {
			errorReporter.handleXmlError(e);
		}
	}

	/**
	 * adds the named signal to the xml output and enables it in the "yAxis" system of every measureview.
	 */
	public void addSignalData(final String identifier, final String signalName, final String data) {
		// The master signal never becomes a SignalXml, so it never appears in any view.
		if (MASTER_SIGNAL_NAME.equals(signalName)) {
			return;
		}
		try {
			// Uses the map directly rather than getMeasurement, so an unknown identifier leads to
			// a NullPointerException at the add below, which is reported.
			MeasurementXml measureXml = measureMap.get(identifier);
			SignalXml signalXml = SignalXml.builder()
					.withGroupName(Y_AXIS_NAME)
					.withId("s" + nextSignalId++)
					.withLabel(signalName)
					.build();
			measureXml.getSignals().add(signalXml);
			// Only views that already exist get the signal, enabled, in their "yAxis" system.
			// Views created later add it through addSignalsToView.
			for (MeasureviewXml view : measureXml.getMeasureviews()) {
				for (SignalSystemXml system : view.getSignalSystems()) {
					// Only systems named "yAxis" receive the new signal. A view with no such
					// system (after signals were moved elsewhere) does not get it.
					if (system.getSystem().equals(Y_AXIS_NAME)) {
						SignalviewXml signalviewXml = SignalviewXml.builder()
								.withEnable(Boolean.TRUE)
								.withSignalRef(signalXml)
								.build();
						system.getSignalviews().add(signalviewXml);
					}
				}
			}
		} catch (RuntimeException e) {
			errorReporter.handleXmlError(e);
		}
	}

	/**
	 * creates the named measureview, if it does not exist yet.
	 */
	public void addMeasureView(String identifier, String measureviewName) {
		try {
			MeasurementXml measureXml = getMeasurement(identifier);
			getOrCreateMeasureview(measureXml, measureviewName);
		} catch (RuntimeException e) {
			errorReporter.handleXmlError(e);
		}
	}

	public void showLegend(String identifier, String measureview) {
		try {
			MeasurementXml measureXml = getMeasurement(identifier);
			MeasureviewXml viewXml = getOrCreateMeasureview(measureXml, measureview);
			viewXml.setShowLegend(Boolean.TRUE);
		} catch (RuntimeException e) {
			errorReporter.handleXmlError(e);
		}
	}

	/**
	 * take over the measure mode setting: 2 is multiple, 3 is separate, anything else is single.
	 */
	public void setSystemsMode(String identifier, String measureview, int mode) {
		try {
			MeasurementXml measureXml = getMeasurement(identifier);
			MeasureviewXml viewXml = getOrCreateMeasureview(measureXml, measureview);
			// Example: mode 2 gives MULTIPLE, while 0, 1 or 7 all fall to SINGLE.
			switch (mode) {
				case 2:
					viewXml.setMeasureviewMode(MeasureviewModeXmlEnum.MULTIPLE);
					break;
				case 3:
					viewXml.setMeasureviewMode(MeasureviewModeXmlEnum.SEPARATE);
					break;
				default:
					viewXml.setMeasureviewMode(MeasureviewModeXmlEnum.SINGLE);
			}
		} catch (RuntimeException e) {
			errorReporter.handleXmlError(e);
		}
	}

	public void setVisibleForReport(String identifier, String measureview) {
		try {
			MeasurementXml measureXml = getMeasurement(identifier);
			MeasureviewXml viewXml = getOrCreateMeasureview(measureXml, measureview);
			viewXml.setShowInReport(Boolean.TRUE);
		} catch (RuntimeException e) {
			errorReporter.handleXmlError(e);
		}
	}

	public void setMainCursor(String identifier, String measureview, String state, String x, String signal) {
		try {
			MeasurementXml measureXml = getMeasurement(identifier);
			MeasureviewXml viewXml = getOrCreateMeasureview(measureXml, measureview);
			// If x is not a number, the parse exception is reported, but a view created by the
			// previous line stays in the measurement.
			TraceCursorXml cursor = createCursor(measureXml, state, x, signal);
			viewXml.setMainCursor(cursor);
		} catch (RuntimeException e) {
			errorReporter.handleXmlError(e);
		}
	}

	public void setTraceCursor(String identifier, String measureview, String state, String x, String signal) {
		try {
			MeasurementXml measureXml = getMeasurement(identifier);
			MeasureviewXml viewXml = getOrCreateMeasureview(measureXml, measureview);
			TraceCursorXml cursor = createCursor(measureXml, state, x, signal);
			viewXml.setTraceCursor(cursor);
		} catch (RuntimeException e) {
			errorReporter.handleXmlError(e);
		}
	}
	public void setSignalState(String identifier, String measureview, String signal, String state) {
		try {
			MeasurementXml measureXml = getMeasurement(identifier);
			MeasureviewXml viewXml = getOrCreateMeasureview(measureXml, measureview);
			for (SignalSystemXml system : viewXml.getSignalSystems()) {
				for (SignalviewXml sview : system.getSignalviews()) {
					// Every signal ref is expected to be a SignalXml with a non-null label;
					// otherwise the exception is reported and the search stops.
					SignalXml signalref = (SignalXml) sview.getSignalRef();
					if (signalref.getLabel().equals(signal)) {
						// only the first matching signalview is changed
						sview.setEnable("yes".equals(state));
						return;
					}
				}
			}
		} catch (RuntimeException e) {
			errorReporter.handleXmlError(e);
		}
	}

	public void setAllSignalState(String identifier, String measureview, String state) {
		try {
			MeasurementXml measureXml = getMeasurement(identifier);
			// The same case-sensitive "yes" rule applies here, to every signalview in every system
			// of the view.
			Boolean stateFlag = "yes".equals(state);
			MeasureviewXml viewXml = getOrCreateMeasureview(measureXml, measureview);
			for (SignalSystemXml system : viewXml.getSignalSystems()) {
				for (SignalviewXml sview : system.getSignalviews()) {
					sview.setEnable(stateFlag);
				}
			}
		} catch (RuntimeException e) {
			errorReporter.handleXmlError(e);
		}
	}


	public void setSignalSystem(String identifier, String measureview, String signal, String system) {
		try {
			MeasurementXml measureXml = getMeasurement(identifier);
			MeasureviewXml view = getOrCreateMeasureview(measureXml, measureview);
			SignalviewXml signalview = null;
			SignalSystemXml signalsystem = null;
			// find the target system and detach the signalview from its current system
			for (SignalSystemXml vsystem : view.getSignalSystems()) {
				if (vsystem.getSystem().equals(system)) {
					signalsystem = vsystem;
				}
				for (SignalviewXml sview : vsystem.getSignalviews()) {
					SignalXml signalref = (SignalXml) sview.getSignalRef();
					if (signalref.getLabel().equals(signal)) {
						signalview = sview;
						vsystem.getSignalviews().remove(sview);
						break;
					}
				}
			}
			if (signalsystem == null) {
				signalsystem = SignalSystemXml.builder().withSystem(system).build();
				view.getSignalSystems().add(signalsystem);
			}
			// When no signalview matched, the target system is still created, but it stays empty.
			if (signalview != null) {
				signalsystem.getSignalviews().add(signalview);
			}
		} catch (RuntimeException e) {
			errorReporter.handleXmlError(e);
		}
	}

	public void setSystemRange(String identifier, String measureview, String system, String min, String max) {
		try {
			MeasurementXml measureXml = getMeasurement(identifier);
			MeasureviewXml view = getOrCreateMeasureview(measureXml, measureview);
			SignalSystemXml signalsystem = null;
			for (SignalSystemXml vsystem : view.getSignalSystems()) {
				if (vsystem.getSystem().equals(system)) {
					signalsystem = vsystem; // found it
					break;
				}
			}
			// The system is created before the values are parsed. An invalid min or max therefore
			// leaves a new system without a range, and a valid min with an invalid max leaves only
			// the minimum set.
			if (signalsystem == null) { // not found
				signalsystem = SignalSystemXml.builder().withSystem(system).build();
				view.getSignalSystems().add(signalsystem); // add a new system
			}
			signalsystem.setRangeMin(Double.valueOf(min)); // set range for the system
			signalsystem.setRangeMax(Double.valueOf(max));
		} catch (RuntimeException e) {
			errorReporter.handleXmlError(e);
		}
	}

	// --------------------------------------------------- P R I V A T E H E L P E R S
	// --------------------------------------------

	private MeasurementXml getMeasurement(String identifier) throws IllegalArgumentException {
		// A missing identifier is reported here, but a fresh MeasurementXml that is in neither the
		// map nor testXml is returned. Callers carry on and their changes are discarded, so their
		// own catch never sees this error.
		MeasurementXml measureXml = measureMap.get(identifier);
		if (measureXml == null) {
			String message = "Measurement with identifier " + identifier + " does not exist. Please create it first.";
			errorReporter.handleXmlError(new IllegalArgumentException(message));
			measureXml = new MeasurementXml();
		}
		return measureXml;
	}

	private TraceCursorXml createCursor(MeasurementXml measureXml, String state, String x, String signal) {
		// report a missing signal, but create the cursor anyway
		SignalXml signalXml = findSignal(measureXml, signal);
		if (signalXml == null) {
			String message = "Signal with name " + signal + " does not exist";
			errorReporter.handleXmlError(new IllegalArgumentException(message));
		}
		// Cursor state uses the keyword "on", unlike the "yes" used for signal states, and is
		// equally case-sensitive.
		Boolean enabled = "on".equals(state);
		double xPos = Double.parseDouble(x);
		return TraceCursorXml.builder()
				.withEnabled(enabled)
				.withSignalRef(signalXml)
				.withXPos(xPos)
				.build();
	}

	private static MeasureviewXml getOrCreateMeasureview(final MeasurementXml measurement, final String measureview) {
		// The first view whose name equals the requested one exactly (case-sensitive) is returned.
		for (MeasureviewXml view : measurement.getMeasureviews()) {
			String name = StringUtil.nonNull(view.getName());
			if (name.equals(measureview)) {
				return view;
			}
		}
		// if we reach here, then we need to produce a new measureview
		MeasureviewXml viewXml = MeasureviewXml.builder()
				.withMeasureviewMode(MeasureviewModeXmlEnum.SINGLE)
				.withName(measureview)
				.withShowInReport(Boolean.FALSE)
				.withShowLegend(Boolean.FALSE)
				.build();
		measurement.getMeasureviews().add(viewXml);
		// The "yAxis" system is added before the signals are distributed, so signals grouped as
		// "yAxis" by addSignalData land in it, while channel-group signals get systems named after
		// their group.
		SignalSystemXml systemXml = SignalSystemXml.builder().withSystem(Y_AXIS_NAME).build();
		viewXml.getSignalSystems().add(systemXml);
		addSignalsToView(measurement, viewXml);
		return viewXml;
	}

	/**
	 * adds all signals from this measurement to the system named after their group, enabled
	 * 
	 * @param measurementXml
	 * @param viewXml
	 */
	private static void addSignalsToView(MeasurementXml measurementXml, MeasureviewXml viewXml) {
		// Seeded with the view's existing systems, so groups that already have a system reuse it
		// instead of creating a duplicate.
		Map<String, SignalSystemXml> signalsystemMap = new HashMap<String, SignalSystemXml>();
		for (SignalSystemXml s : viewXml.getSignalSystems()) {
			signalsystemMap.put(s.getSystem(), s);
		}
		// Every signal is added enabled, grouped by its group name.
		for (SignalXml signal : measurementXml.getSignals()) {
			// Example: signals with groups "CG1", "CG1" and "yAxis" produce one new "CG1" system
			// with two signalviews plus one signalview in the existing "yAxis".
			SignalSystemXml systemXml = signalsystemMap.get(signal.getGroupName());
			if (systemXml == null) {
				systemXml = SignalSystemXml.builder().withSystem(signal.getGroupName()).build();
				viewXml.getSignalSystems().add(systemXml);
				signalsystemMap.put(signal.getGroupName(), systemXml);
			}
			SignalviewXml signalViewXml = SignalviewXml.builder()
					.withEnable(Boolean.TRUE)
					.withSignalRef(signal)
					.build();
			systemXml.getSignalviews().add(signalViewXml);
		}

	}

	private static SignalXml findSignal(MeasurementXml measureXml, String name) {
		// Returns the first signal added with an equal label, so duplicate labels always resolve
		// to the earliest one. A null name throws a NullPointerException.
		return measureXml.getSignals().stream().filter(s -> name.equals(s.getLabel())).findFirst().orElse(null);
	}

	private void addDefaultData(final MDF4Descriptor md, final MeasurementXml measureXml, final String identifier) {
		// configure the signals in the measurement according to the list of channels
		for (ChannelGroup cg : md.getChannelGroups()) {
			// Creates one signal per channel, grouped by its channel group's name. The default
			// view therefore gets one system per channel group, next to a "yAxis" system that may
			// stay empty.
			for (Channel cn : cg.getChannels()) {
				SignalXml signalXml = SignalXml.builder()
						.withGroupName(cg.getName())
						.withId("s" + nextSignalId++)
						.withLabel(cn.getName())
						.build();
				measureXml.getSignals().add(signalXml);
			}
		}
		// add the default measureview
		getOrCreateMeasureview(measureXml, DEFAULT_VIEW_NAME);
		// invoke the handler to add metadata
		MeasurementHandler.addMDF4MetaData(this, md);
	}

}
