// Stand-in for the report service's client library: the teach data endpoint.
package de.vw.exam.client.reportservice.api.reportservice;

import static de.vw.exam.reportservice.common.to.ReportElementKind.REPORT;
import static de.vw.exam.reportservice.common.to.ReportElementKind.TEACHDATA;

import de.vw.exam.client.reportservice.api.CommunicationException;
import de.vw.exam.client.reportservice.api.ReportServiceException;
import de.vw.exam.client.reportservice.api.StandInServer;
import de.vw.exam.client.utilities.rpc.security.AuthenticationException;
import de.vw.exam.reportservice.common.to.TeachdataTO;
import de.vw.exam.reportservice.common.to.create.CreateTeachdataTO;

/**
 * Adds teach data to reports.
 */
public class TeachdataApi {

	private final StandInServer server;

	TeachdataApi(final StandInServer server) {
		this.server = server;
	}

	/** @return the created teach data, each with its file to upload */
	public TeachdataTO[] create(final String user, final Long reportId, final CreateTeachdataTO[] creates)
			throws CommunicationException, AuthenticationException, ReportServiceException {
		StandInServer.authenticate(user);
		final TeachdataTO[] created = new TeachdataTO[creates.length];
		for (int i = 0; i < creates.length; i++) {
			final TeachdataTO teachdata = new TeachdataTO();
			teachdata.setIdentifier(creates[i].getIdentifier());
			teachdata.setCallstack(creates[i].getCallstack());
			teachdata.setTestUuid(creates[i].getTestUuid());
			server.add(reportId, teachdata, TEACHDATA, REPORT);
			teachdata.setFile(server.addFile(teachdata.getId(), creates[i].getFile()));
			created[i] = StandInServer.copy(teachdata);
			server.log(user, "teachdata.create '" + teachdata.getIdentifier() + "' under " + reportId + " -> "
					+ teachdata.getId() + ", file " + teachdata.getFile().getKey());
		}
		return created;
	}
}
