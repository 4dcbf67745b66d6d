// Stand-in for the report service's client library: the model messages endpoint.
package de.vw.exam.client.reportservice.api.reportservice;

import static de.vw.exam.reportservice.common.to.ReportElementKind.MODELMESSAGE;
import static de.vw.exam.reportservice.common.to.ReportElementKind.REPORT;

import de.vw.exam.client.reportservice.api.CommunicationException;
import de.vw.exam.client.reportservice.api.ReportServiceException;
import de.vw.exam.client.reportservice.api.StandInServer;
import de.vw.exam.client.utilities.rpc.security.AuthenticationException;
import de.vw.exam.reportservice.common.to.ModelMessageTO;

/**
 * Adds model messages to reports.
 */
public class ModelmessagesApi {

	private final StandInServer server;

	ModelmessagesApi(final StandInServer server) {
		this.server = server;
	}

	/** Adds the messages to the report. */
	public void create(final String user, final Long reportId, final ModelMessageTO[] messages)
			throws CommunicationException, AuthenticationException, ReportServiceException {
		StandInServer.authenticate(user);
		server.element(reportId, REPORT);
		for (final ModelMessageTO message : messages) {
			server.add(reportId, StandInServer.copy(message), MODELMESSAGE);
		}
		server.log(user, "modelmessages.create " + messages.length + " under " + reportId);
	}
}
