// Stand-in for the report service's client library: the measurements endpoint.
package de.vw.exam.client.reportservice.api.reportservice;

import static de.vw.exam.reportservice.common.to.ReportElementKind.MEASUREMENT;
import static de.vw.exam.reportservice.common.to.ReportElementKind.SIGNAL;
import static de.vw.exam.reportservice.common.to.ReportElementKind.TEST;

import de.vw.exam.client.reportservice.api.CommunicationException;
import de.vw.exam.client.reportservice.api.ReportServiceException;
import de.vw.exam.client.reportservice.api.StandInServer;
import de.vw.exam.client.utilities.rpc.security.AuthenticationException;
import de.vw.exam.reportservice.common.to.MeasurementTO;
import de.vw.exam.reportservice.common.to.MeasurementWithSignalsTO;
import de.vw.exam.reportservice.common.to.SignalTO;
import de.vw.exam.reportservice.common.to.create.CreateMeasurementTO;
import de.vw.exam.reportservice.common.to.create.CreateSignalTO;

/**
 * Adds measurements to tests.
 */
public class MeasurementsApi {

	private final StandInServer server;

	MeasurementsApi(final StandInServer server) {
		this.server = server;
	}

	/**
	 * @return the created measurement with its signals (a {@link MeasurementWithSignalsTO}) and, when the request
	 *         named one, its content file to upload
	 */
	public MeasurementTO create(final String user, final Long testId, final CreateMeasurementTO create)
			throws CommunicationException, AuthenticationException, ReportServiceException {
		StandInServer.authenticate(user);
		final MeasurementWithSignalsTO measurement = new MeasurementWithSignalsTO();
		measurement.setName(create.getName());
		measurement.setDescription(create.getDescription());
		measurement.setMeasurementType(create.getMeasurementType());
		measurement.setTimestamp(create.getTimestamp());
		server.add(testId, measurement, MEASUREMENT, TEST);
		for (final CreateSignalTO createSignal : create.getSignals()) {
			final SignalTO signal = new SignalTO();
			signal.setName(createSignal.getName());
			signal.setGroupName(createSignal.getGroupName());
			signal.setModelId((long) measurement.getSignals().size());
			measurement.getSignals().add(server.add(measurement.getId(), signal, SIGNAL));
		}
		if (create.getContent() != null) {
			measurement.setContent(server.addFile(measurement.getId(), create.getContent()));
		}
		server.log(user, "measurements.create " + measurement.getMeasurementType() + " '" + measurement.getName()
				+ "' under " + testId + " -> " + measurement.getId() + " with " + measurement.getSignals().size()
				+ " signals" + (measurement.getContent() == null ? "" : ", file " + measurement.getContent().getKey()));
		return StandInServer.copy(measurement);
	}
}
