/*
 * Builds and publishes measurements for the current report on the report service. Each identifier
 * maps to a local MeasurementInfo in measureMap that holds its metadata, temporary signals and
 * measure views. appendMeasurement creates an MDF4 measurement on the server and uploads its file,
 * appendPlaceholderMeasurement creates a placeholder, and appendMeasureData registers a local-only
 * entry. The view, cursor, signal and metadata setters then edit that local state in memory, and
 * finalizeMeasurement sends it to the server, creating the measurement first for
 * DMeasureDescriptor data. init must run before any of this, because it supplies the handlers, the
 * error reporter and the user that every call uses.
 */
package de.vw.exam.client.reportservice.reporttarget.direct;

import de.micronova.mdf.api.Channel;
import de.micronova.mdf.api.ChannelGroup;
import de.vw.exam.client.execution.testrunner.api.util.TestrunUserUtil;
import de.vw.exam.client.execution.testrunner.testrun.report.AbstractTestCaseReportTarget;
import de.vw.exam.client.execution.testrunner.testrun.report.IReportTarget;
import de.vw.exam.client.reportservice.api.CommunicationException;
import de.vw.exam.client.reportservice.api.ExamReportServiceRepo;
import de.vw.exam.client.reportservice.api.ReportServiceException;
import de.vw.exam.client.reportservice.api.reportservice.ExamReportService;
import de.vw.exam.client.reportservice.api.reportservice.MeasurementsApi;
import de.vw.exam.client.reportservice.api.reportservice.MeasureviewsApi;
import de.vw.exam.client.reportservice.reporttarget.DMeasureDescriptor;
import de.vw.exam.client.reportservice.reporttarget.ErrorReporter;
import de.vw.exam.client.reportservice.reporttarget.FileDescriptor;
import de.vw.exam.client.reportservice.reporttarget.FileHandler;
import de.vw.exam.client.reportservice.reporttarget.MDF4Descriptor;
import de.vw.exam.client.reportservice.reporttarget.MeasurementDescriptor;
import de.vw.exam.client.reportservice.reporttarget.MeasurementHandler;
import de.vw.exam.client.reportservice.reporttarget.global.IReportServiceTestTarget;
import de.vw.exam.client.utilities.rpc.security.AuthenticationException;
import de.vw.exam.reportservice.common.basetypes.MeasurementType;
import de.vw.exam.reportservice.common.basetypes.MeasureviewMode;
import de.vw.exam.reportservice.common.to.MVMeasureviewCTO;
import de.vw.exam.reportservice.common.to.MVSignalSystemTO;
import de.vw.exam.reportservice.common.to.MVSignalViewTO;
import de.vw.exam.reportservice.common.to.MVTraceCursorTO;
import de.vw.exam.reportservice.common.to.MeasurementTO;
import de.vw.exam.reportservice.common.to.MeasurementWithSignalsTO;
import de.vw.exam.reportservice.common.to.MetadataCategoryTO;
import de.vw.exam.reportservice.common.to.SignalTO;
import de.vw.exam.reportservice.common.to.create.CreateFileTO;
import de.vw.exam.reportservice.common.to.create.CreateMeasurementTO;
import de.vw.exam.reportservice.common.to.create.CreateMeasureviewTO;
import de.vw.exam.reportservice.common.to.create.CreateSignalTO;
import de.vw.exam.shared.common.util.FutureBoolean;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public abstract class ReportServiceMeasurementTarget extends AbstractTestCaseReportTarget
		implements IReportServiceTestTarget, IReportServiceDirectParent {

	/**
	 * Set by init and null until then; every failure path in this class reports through it.
	 */
	protected ErrorReporter errorReporter;
	protected FileHandler fileHandler;
	protected String authorizingUser;
	/**
	 * Looked up by identifier in appendMeasurement to get the MDF4 descriptor whose file and
	 * channel groups are sent.
	 */
	private MeasurementHandler measureHandler;
	/**
	 * Local state for each measurement, keyed by the caller's identifier and shared by every
	 * method here; a second put for the same identifier replaces the earlier entry.
	 */
	private final Map<String, MeasurementInfo> measureMap = new HashMap<>();

	public ReportServiceMeasurementTarget(IReportTarget reportTarget) {
		super(reportTarget);
	}

	/**
	 * Drops only local state; measurements already created on the server stay there.
	 */
	protected void clear() {
		measureMap.clear();
	}

	@Override
	public void init(FileHandler fHandler, MeasurementHandler mHandler, ErrorReporter reporter) {
		this.fileHandler = fHandler;
		this.measureHandler = mHandler;
		this.errorReporter = reporter;
		// Captured once per init and passed as the acting user on every report service call below.
		this.authorizingUser = TestrunUserUtil.getAuthorizingUserForReporting();
	}

	@Override
	public FutureBoolean finalizeMeasurement(String identifier, MeasurementDescriptor measureDesc) {
		// Without a report id there is nothing to attach to, so server work is skipped; the same
		// result is returned on success and on failure.
		if (getId() == null) {
			return DELETE_IMMEDIATELY;
		}

		try {
			// Null when the identifier was never registered; the resulting NullPointerException is
			// caught below and reported.
			MeasurementInfo meaInfo = getMeasurementInfo(identifier);
			ExamReportService rs = ExamReportServiceRepo.getInstance().get().reportService();

			// DMeasureDescriptor entries come from appendMeasureData with no server counterpart,
			// so the measurement is created here and the response is merged into meaInfo before
			// its id is used in the calls that follow.
			if (measureDesc instanceof DMeasureDescriptor) {
				CreateMeasurementTO to = TransferObjectFactory.createCreateMeasurementTO(meaInfo, identifier,
						measureDesc);

				MeasurementWithSignalsTO measurementTO = (MeasurementWithSignalsTO) rs.measurementsApi()
						.create(authorizingUser, getId(), to);
				meaInfo.update(measurementTO);
				RSUtil.uploadFile(authorizingUser, measurementTO.getContent(),
						fileHandler.getFilePath(measureDesc.getFileDescriptor()));
			}

			// Runs for every measurement type and sends all metadata collected through
			// addMeasurementMetadata in one call.
			rs.metadataApi().modify(authorizingUser, meaInfo.getId(), meaInfo.getMetadata());

			// Views built locally by createDefault have no id yet, so they are created on the
			// server first; then every view is saved in full, so edits made after creation also
			// reach the server.
			for (MVMeasureviewCTO measureView : meaInfo.getMeasureviews()) {
				if (measureView.getId() == null) {
					MVMeasureviewCTO newView = rs.measureviewsApi().create(authorizingUser, meaInfo.getId(),
							new CreateMeasureviewTO(measureView.getName()));
					measureView.setId(newView.getId());
				}
				rs.measureviewsApi().save(authorizingUser, measureView.getId(), measureView);
			}


		} catch (Exception e) {
			// Any failure ends the remaining steps, so views after the failing one are not saved.
			errorReporter.handleDirectError(e);
		}

		return DELETE_IMMEDIATELY;
	}

	/**
	 * Returns the view cached in meaInfo under this name, so repeated calls for one name edit the
	 * same object. A missing view is created on the server when the measurement already has an id,
	 * or built locally otherwise, and then cached.
	 */
	private MVMeasureviewCTO getOrCreateMeasureView(MeasurementInfo meaInfo, String measureviewName)
			throws CommunicationException, AuthenticationException, ReportServiceException {
		MVMeasureviewCTO measureView = meaInfo.getMeasureview(measureviewName);
		if (null != measureView) {
			return measureView;
		}

		// Checked only when no view exists yet, so every setter that needs a view fails for
		// placeholders and reports the error.
		if (meaInfo.getMeasurementType() == MeasurementType.PLACEHOLDER) {
			throw new IllegalArgumentException("Placeholder Measurement cannot have views");
		}

		MeasureviewsApi api = ExamReportServiceRepo.getInstance().get().reportService().measureviewsApi();
		if (meaInfo.getId() != null) {
			measureView = api.create(authorizingUser, meaInfo.getId(), new CreateMeasureviewTO(measureviewName));
		} else {
			measureView = createDefault(meaInfo, measureviewName);
		}
		meaInfo.addMeasureView(measureView);

		return measureView;
	}

	/**
	 * Builds an unsaved view in single mode, hidden from the report and without legend, holding
	 * one system named Y_AXIS_NAME with an enabled entry for each temporary signal; for example
	 * two temp signals give one system with two enabled entries.
	 */
	private static MVMeasureviewCTO createDefault(MeasurementInfo meaInfo, String name) {
		MVMeasureviewCTO measureView = new MVMeasureviewCTO();
		measureView.setName(name);
		measureView.setMode(MeasureviewMode.SINGLE);
		measureView.setShowInReport(false);
		measureView.setShowLegend(false);

		MVSignalSystemTO system = new MVSignalSystemTO();
		system.setName(Y_AXIS_NAME);
		measureView.getSignalSystems().add(system);

		// For an entry created by appendMeasureData this map is still empty, so signals added
		// later reach the view through addSignalData instead.
		for (SignalTO signal : meaInfo.getTempSignals().values()) {
			MVSignalViewTO signalView = new MVSignalViewTO();
			signalView.setEnabled(true);
			signalView.setSignal(signal);
			system.getSignals().add(signalView);
		}

		return measureView;
	}

	private MeasurementInfo getMeasurementInfo(String identifier) {
		return measureMap.get(identifier);
	}

	/**
	 * The descriptor must be an MDF4Descriptor; a wrong type or a missing entry fails inside the
	 * try and is reported as a global error.
	 */
	@Override
	public FutureBoolean appendMeasurement(String identifier, String filename, String description, String type,
			boolean deleteFile) {
		if (getId() == null) {
			return DELETE_IMMEDIATELY;
		}

		try {
			MDF4Descriptor md = (MDF4Descriptor) measureHandler.get(identifier);

			FileDescriptor fileDescriptor = md.getFileDescriptor();
			CreateMeasurementTO to = new CreateMeasurementTO();
			to.setName(identifier);
			to.setDescription(description);
			to.setMeasurementType(MeasurementType.MDF4);
			// The creation time, not any time stored in the file.
			to.setTimestamp(ZonedDateTime.now());
			to.setContent(new CreateFileTO(fileDescriptor.getSize(), fileDescriptor.getKey()));

			// One signal per channel of every group, tagged with the group name; groups holding 3
			// and 1 channels give 4 signals.
			for (ChannelGroup cg : md.getChannelGroups()) {
				for (Channel cn : cg.getChannels()) {
					CreateSignalTO signalTO = new CreateSignalTO(cn.getName(), cg.getName());
					to.getSignals().add(signalTO);
				}
			}

			MeasurementsApi api = ExamReportServiceRepo.getInstance().get().reportService().measurementsApi();
			// Starts empty and is filled by addMeasurementMetadata, then sent in
			// finalizeMeasurement.
			List<MetadataCategoryTO> metadata = new ArrayList<>();
			MeasurementWithSignalsTO measurementTO = (MeasurementWithSignalsTO) api.create(authorizingUser, getId(), to);
			MeasurementInfo meaInfo = new MeasurementInfo(measurementTO, metadata);
			// Registered before the upload and before addMDF4MetaData, so the entry exists even if
			// those steps fail.
			measureMap.put(identifier, meaInfo);
			RSUtil.uploadFile(authorizingUser, measurementTO.getContent(),
					fileHandler.getFilePath(md.getFileDescriptor()));

			// Creates the default view through getOrCreateMeasureView, which goes to the server
			// when the info carries an id.
			getOrCreateMeasureView(meaInfo, DEFAULT_VIEW_NAME);
			MeasurementHandler.addMDF4MetaData(this, md);

		} catch (Exception e) {
			errorReporter.handleGlobalError(e);
		}

		return DELETE_IMMEDIATELY;
	}

	/**
	 * Creates a measurement with no file and no signals; metadata can still be attached, but views
	 * cannot.
	 */
	public void appendPlaceholderMeasurement(String identifier, String description) {
		if (getId() == null) {
			return;
		}

		CreateMeasurementTO to = new CreateMeasurementTO();
		to.setName(identifier);
		to.setDescription(description);
		to.setMeasurementType(MeasurementType.PLACEHOLDER);
		to.setTimestamp(ZonedDateTime.now());

		try {
			MeasurementsApi api = ExamReportServiceRepo.getInstance().get().reportService().measurementsApi();
			MeasurementTO measurementTO = api.create(authorizingUser, getId(), to);
			MeasurementInfo meaInfo = new MeasurementInfo(measurementTO, new ArrayList<>());
			measureMap.put(identifier, meaInfo);
		} catch (Exception e) {
			errorReporter.handleDirectError(e);
		}
	}

	/**
	 * Makes no server call and does not check the report id; the entry has no id, so its default
	 * view is built locally and everything is created in finalizeMeasurement.
	 */
	public void appendMeasureData(String identifier, String description) {
		try {
			List<MetadataCategoryTO> metadata = new ArrayList<>();
			MeasurementInfo meaInfo = new MeasurementInfo(description, ZonedDateTime.now(), metadata);
			measureMap.put(identifier, meaInfo);
			getOrCreateMeasureView(meaInfo, DEFAULT_VIEW_NAME);
		} catch (Exception e) {
			errorReporter.handleDirectError(e);
		}
	}

	public void addSignalData(String identifier, String signalName, String data) {
		// The master signal is skipped and never becomes a temporary signal or view entry.
		if (MASTER_SIGNAL_NAME.equals(signalName)) {
			return;
		}

		MeasurementInfo meaInfo = getMeasurementInfo(identifier);
		if (meaInfo == null) {
			errorReporter.handleGlobalError(
					"Measurement with identifier '" + identifier + "' does not exist.");
			return;
		}

		try {
			// Stores the signal in the temp signals and appends a new enabled entry to the
			// Y_AXIS_NAME system of every existing view; each call appends another entry.
			SignalTO signalTO = meaInfo.addTempSignal(signalName, Y_AXIS_NAME);

			for (MVMeasureviewCTO view : meaInfo.getMeasureviews()) {
				for (MVSignalSystemTO system : view.getSignalSystems()) {
					if (system.getName().equals(Y_AXIS_NAME)) {
						MVSignalViewTO signalView = new MVSignalViewTO();
						signalView.setEnabled(true);
						signalView.setSignal(signalTO);
						system.getSignals().add(signalView);
					}
				}

			}
		} catch (Exception e) {
			errorReporter.handleDirectError(e);
		}
	}

	@Override
	public void addMeasurementMetadata(String identifier, String label, String value, String... categories) {
		MeasurementInfo meaInfo = getMeasurementInfo(identifier);
		if (meaInfo == null) {
			errorReporter.handleGlobalError(
					"Measurement with identifier '" + identifier + "' does not exist.");
			return;
		}

		try {
			meaInfo.addMetadata(label, value, categories);
		} catch (Exception e) {
			errorReporter.handleDirectError(e);
		}
	}

	/**
	 * Creates the named view if missing; an existing view is left unchanged.
	 */
	public void addMeasureView(String identifier, String measureviewName) {
		MeasurementInfo meaInfo = getMeasurementInfo(identifier);
		if (meaInfo == null) {
			errorReporter.handleGlobalError(
					"Measurement with identifier '" + identifier + "' does not exist.");
			return;
		}

		try {
			getOrCreateMeasureView(meaInfo, measureviewName);
		} catch (Exception e) {
			errorReporter.handleDirectError(e);
		}
	}

	/**
	 * Like the other view setters, this edits the cached view only and needs finalizeMeasurement
	 * to be saved.
	 */
	public void showLegend(String identifier, String measureviewName) {
		MeasurementInfo meaInfo = getMeasurementInfo(identifier);
		if (meaInfo == null) {
			errorReporter.handleGlobalError(
					"Measurement with identifier '" + identifier + "' does not exist.");
			return;
		}

		try {
			getOrCreateMeasureView(meaInfo, measureviewName).setShowLegend(true);
		} catch (Exception e) {
			errorReporter.handleDirectError(e);
		}
	}

	public void setSystemsMode(String identifier, String measureviewName, int modeInt) {
		MeasurementInfo meaInfo = getMeasurementInfo(identifier);
		if (meaInfo == null) {
			errorReporter.handleGlobalError(
					"Measurement with identifier '" + identifier + "' does not exist.");
			return;
		}

		try {
			// The integer is converted before any view is touched, so a failed conversion leaves
			// the view untouched and is reported.
			MeasureviewMode mode = RSUtil.convertMeasurementMode(modeInt);

			getOrCreateMeasureView(meaInfo, measureviewName).setMode(mode);
		} catch (Exception e) {
			errorReporter.handleDirectError(e);
		}
	}

	/**
	 * Creates the view if needed and marks it for the report; nothing hides it again here.
	 */
	public void setVisibleForReport(String identifier, String measureviewName) {
		MeasurementInfo meaInfo = getMeasurementInfo(identifier);
		if (meaInfo == null) {
			errorReporter.handleGlobalError(
					"Measurement with identifier '" + identifier + "' does not exist.");
			return;
		}

		try {
			getOrCreateMeasureView(meaInfo, measureviewName).setShowInReport(true);
		} catch (Exception e) {
			errorReporter.handleDirectError(e);
		}
	}

	/**
	 * The cursor points at a signal by id and is built by createCursor from the state, x position
	 * and signal name.
	 */
	public void setMainCursor(String identifier, String measureviewName, String state, String x, String signal) {
		MeasurementInfo meaInfo = getMeasurementInfo(identifier);
		if (meaInfo == null) {
			errorReporter.handleGlobalError(
					"Measurement with identifier '" + identifier + "' does not exist.");
			return;
		}

		try {
			MVMeasureviewCTO measureView = getOrCreateMeasureView(meaInfo, measureviewName);
			MVTraceCursorTO cursor = createCursor(meaInfo, state, x, signal);

			measureView.setMainCursor(cursor);
		} catch (Exception e) {
			errorReporter.handleDirectError(e);
		}
	}

	/**
	 * Same steps as setMainCursor but fills the trace cursor slot of the view.
	 */
	public void setTraceCursor(String identifier, String measureviewName, String state, String x, String signal) {
		MeasurementInfo meaInfo = getMeasurementInfo(identifier);
		if (meaInfo == null) {
			errorReporter.handleGlobalError(
					"Measurement with identifier '" + identifier + "' does not exist.");
			return;
		}

		try {
			MVMeasureviewCTO measureView = getOrCreateMeasureView(meaInfo, measureviewName);
			MVTraceCursorTO cursor = createCursor(meaInfo, state, x, signal);
			measureView.setTraceCursor(cursor);
		} catch (Exception e) {
			errorReporter.handleDirectError(e);
		}
	}

	/**
	 * Finds the signal only among temporary signals, so only names passed to addSignalData match.
	 * The position is parsed as a double, so "1.5" gives 1.5; a bad number or state is reported
	 * and null returned.
	 */
	private MVTraceCursorTO createCursor(MeasurementInfo meaInfo, String state, String x, String signal) {
		SignalTO signalTO = meaInfo.getTempSignals().get(signal);

		if (signalTO == null) {
			errorReporter.handleGlobalError(
					"Signal with name " + signal + " does not exist");
			return null;
		}

		try {
			MVTraceCursorTO cursor = new MVTraceCursorTO();
			cursor.setCursorEnabled(RSUtil.convertOnOff(state));
			double xPos = Double.parseDouble(x);

			cursor.setCursorX(xPos);
			cursor.setSignalId(signalTO.getId());
			return cursor;
		} catch (RuntimeException e) {
			errorReporter.handleDirectError(e);
			return null;
		}
	}

	/**
	 * Changes the first entry whose signal name matches, in any system; only the exact string
	 * "yes" enables it, and any other value, null included, disables it.
	 */
	public void setSignalState(String identifier, String measureviewName, String signal, String state) {
		MeasurementInfo meaInfo = getMeasurementInfo(identifier);
		if (meaInfo == null) {
			errorReporter.handleGlobalError(
					"Measurement with identifier '" + identifier + "' does not exist.");
			return;
		}

		try {
			MVMeasureviewCTO measureView = getOrCreateMeasureView(meaInfo, measureviewName);

			measureView.getSignalSystems().stream()
					.flatMap(signalSystem -> signalSystem.getSignals().stream())
					.filter(sView -> sView.getSignal().getName().equals(signal))
					.findAny()
					.ifPresent(sView -> sView.setEnabled("yes".equals(state)));

		} catch (Exception e) {
			errorReporter.handleDirectError(e);
		}
	}

	/**
	 * Applies the same "yes" rule to every signal entry in every system of the view.
	 */
	public void setAllSignalState(String identifier, String measureviewName, String state) {
		MeasurementInfo meaInfo = getMeasurementInfo(identifier);
		if (meaInfo == null) {
			errorReporter.handleGlobalError(
					"Measurement with identifier '" + identifier + "' does not exist.");
			return;
		}

		try {
			boolean isEnabled = "yes".equals(state);
			getOrCreateMeasureView(meaInfo, measureviewName)
					.getSignalSystems().stream()
					.flatMap(signalSystem -> signalSystem.getSignals().stream())
					.forEach(signalView -> signalView.setEnabled(isEnabled));

		} catch (Exception e) {
			errorReporter.handleDirectError(e);
		}
	}

	/**
	 * Moves a signal entry into the named system, creating that system if none matches. With a
	 * signal in system A and target B, the entry is removed from A and appended to B; if the
	 * signal is in no system, only B is created.
	 */
	public void setSignalSystem(String identifier, String measureviewName, String signal, String system) {
		MeasurementInfo meaInfo = getMeasurementInfo(identifier);
		if (meaInfo == null) {
			errorReporter.handleGlobalError(
					"Measurement with identifier '" + identifier + "' does not exist.");
			return;
		}

		try {
			MVMeasureviewCTO measureView = getOrCreateMeasureView(meaInfo, measureviewName);
			MVSignalSystemTO signalSystemTO = null;
			MVSignalViewTO signalViewTO = null;
			MVSignalSystemTO signalViewSystemTO = null;

			// There is no break, so with duplicate names the last matching system and the last
			// matching signal entry are used.
			for (MVSignalSystemTO signalSystem : measureView.getSignalSystems()) {
				if (signalSystem.getName().equals(system)) {
					signalSystemTO = signalSystem;
				}

				for (MVSignalViewTO signalView : signalSystem.getSignals()) {
					if (signalView.getSignal().getName().equals(signal)) {
						signalViewSystemTO = signalSystem;
						signalViewTO = signalView;
					}
				}
			}

			if (signalSystemTO == null) {
				signalSystemTO = new MVSignalSystemTO();
				signalSystemTO.setName(system);
				measureView.getSignalSystems().add(signalSystemTO);
			}

			if ((signalViewTO != null) && (signalViewSystemTO != null) && (signalSystemTO != signalViewSystemTO)) {
				signalViewSystemTO.getSignals().remove(signalViewTO);
				signalSystemTO.getSignals().add(signalViewTO);
			}
		} catch (Exception e) {
			errorReporter.handleDirectError(e);
		}
	}

	/**
	 * Sets the axis range on the first system with this name, creating it if missing.
	 */
	public void setSystemRange(String identifier, String measureviewName, String system, String min, String max) {
		MeasurementInfo meaInfo = getMeasurementInfo(identifier);
		if (meaInfo == null) {
			errorReporter.handleGlobalError(
					"Measurement with identifier '" + identifier + "' does not exist.");
			return;
		}

		try {
			MVMeasureviewCTO measureView = getOrCreateMeasureView(meaInfo, measureviewName);
			MVSignalSystemTO signalSystemTO = null;

			for (MVSignalSystemTO signalSystem : measureView.getSignalSystems()) {
				if (signalSystem.getName().equals(system)) {
					signalSystemTO = signalSystem;
					break;
				}
			}

			if (signalSystemTO == null) {
				signalSystemTO = new MVSignalSystemTO();
				signalSystemTO.setName(system);
				measureView.getSignalSystems().add(signalSystemTO);
			}
			// Double.valueOf rejects non-numeric text; if min parses and max fails, the new
			// minimum stays set and the error is reported.
			signalSystemTO.setRangeMin(Double.valueOf(min));
			signalSystemTO.setRangeMax(Double.valueOf(max));
		} catch (Exception e) {
			errorReporter.handleDirectError(e);
		}
	}

}
