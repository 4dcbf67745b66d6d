// Stand-in for the report service's client library: the measure views endpoint.
package de.vw.exam.client.reportservice.api.reportservice;

import static de.vw.exam.reportservice.common.to.ReportElementKind.MEASUREMENT;
import static de.vw.exam.reportservice.common.to.ReportElementKind.MEASUREVIEW;
import static de.vw.exam.reportservice.common.to.ReportElementKind.SIGNAL;

import de.vw.exam.client.reportservice.api.CommunicationException;
import de.vw.exam.client.reportservice.api.ReportServiceException;
import de.vw.exam.client.reportservice.api.StandInServer;
import de.vw.exam.client.utilities.rpc.security.AuthenticationException;
import de.vw.exam.reportservice.common.basetypes.MeasureviewMode;
import de.vw.exam.reportservice.common.basetypes.MeasurementType;
import de.vw.exam.reportservice.common.to.MVMeasureviewCTO;
import de.vw.exam.reportservice.common.to.MVSignalSystemTO;
import de.vw.exam.reportservice.common.to.MVSignalViewTO;
import de.vw.exam.reportservice.common.to.MVTraceCursorTO;
import de.vw.exam.reportservice.common.to.MeasurementTO;
import de.vw.exam.reportservice.common.to.ReportElementTO;
import de.vw.exam.reportservice.common.to.SignalTO;
import de.vw.exam.reportservice.common.to.create.CreateMeasureviewTO;

import java.util.Set;
import java.util.stream.Collectors;

/**
 * Creates and saves views on measurements.
 */
public class MeasureviewsApi {

	private final StandInServer server;

	MeasureviewsApi(final StandInServer server) {
		this.server = server;
	}

	/**
	 * Creates a view on a measurement (not a placeholder): single mode, hidden from the report, without legend, one
	 * signal system per signal group holding every signal of the group, shown.
	 */
	public MVMeasureviewCTO create(final String user, final Long measurementId, final CreateMeasureviewTO create)
			throws CommunicationException, AuthenticationException, ReportServiceException {
		StandInServer.authenticate(user);
		final MeasurementTO measurement = (MeasurementTO) server.element(measurementId, MEASUREMENT);
		if (measurement.getMeasurementType() == MeasurementType.PLACEHOLDER) {
			throw new ReportServiceException("Placeholder measurement " + measurementId + " cannot have views");
		}
		final MVMeasureviewCTO view = new MVMeasureviewCTO();
		view.setName(create.getName());
		view.setMode(MeasureviewMode.SINGLE);
		for (final ReportElementTO element : server.children(measurementId, SIGNAL)) {
			final SignalTO signal = (SignalTO) element;
			MVSignalSystemTO system = view.getSignalSystems().stream()
					.filter(s -> s.getName().equals(signal.getGroupName())).findFirst().orElse(null);
			if (system == null) {
				system = new MVSignalSystemTO();
				system.setName(signal.getGroupName());
				view.getSignalSystems().add(system);
			}
			final MVSignalViewTO signalView = new MVSignalViewTO();
			signalView.setEnabled(true);
			signalView.setSignal(signal);
			system.getSignals().add(signalView);
		}
		server.add(measurementId, view, MEASUREVIEW);
		server.log(user, "measureviews.create '" + view.getName() + "' under " + measurementId + " -> " + view.getId());
		return StandInServer.copy(view);
	}

	/** Stores the view's settings; its signals and cursors must refer to signals of its measurement. */
	public void save(final String user, final Long viewId, final MVMeasureviewCTO view)
			throws CommunicationException, AuthenticationException, ReportServiceException {
		StandInServer.authenticate(user);
		final ReportElementTO stored = server.element(viewId, MEASUREVIEW);
		final Set<Long> signalIds = server.children(stored.getParentId(), SIGNAL).stream()
				.map(ReportElementTO::getId).collect(Collectors.toSet());
		for (final MVSignalSystemTO system : view.getSignalSystems()) {
			for (final MVSignalViewTO signalView : system.getSignals()) {
				check(signalIds, signalView.getSignal().getId(), viewId);
			}
		}
		for (final MVTraceCursorTO cursor : new MVTraceCursorTO[] { view.getMainCursor(), view.getTraceCursor() }) {
			if (cursor != null && cursor.getSignalId() != null) {
				check(signalIds, cursor.getSignalId(), viewId);
			}
		}
		server.replace(stored, StandInServer.copy(view));
		server.log(user, "measureviews.save " + viewId + " '" + view.getName() + "'");
	}

	private static void check(final Set<Long> signalIds, final Long signalId, final Long viewId)
			throws ReportServiceException {
		if (!signalIds.contains(signalId)) {
			throw new ReportServiceException("View " + viewId + " refers to signal " + signalId
					+ ", which is not a signal of its measurement");
		}
	}
}
