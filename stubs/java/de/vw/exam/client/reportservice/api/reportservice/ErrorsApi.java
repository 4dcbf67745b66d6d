// Stand-in for the report service's client library: the errors endpoint.
package de.vw.exam.client.reportservice.api.reportservice;

import static de.vw.exam.reportservice.common.to.ReportElementKind.ERROR;
import static de.vw.exam.reportservice.common.to.ReportElementKind.REPORT;
import static de.vw.exam.reportservice.common.to.ReportElementKind.TEST;

import de.vw.exam.client.reportservice.api.CommunicationException;
import de.vw.exam.client.reportservice.api.ReportServiceException;
import de.vw.exam.client.reportservice.api.StandInServer;
import de.vw.exam.client.utilities.rpc.security.AuthenticationException;
import de.vw.exam.reportservice.common.to.ErrorTO;
import de.vw.exam.reportservice.common.to.create.CreateErrorTO;

/**
 * Creates errors of tests.
 */
public class ErrorsApi {

	private final StandInServer server;

	ErrorsApi(final StandInServer server) {
		this.server = server;
	}

	/** @return the created errors, each under the test it names, which must belong to the report */
	public ErrorTO[] create(final String user, final Long reportId, final CreateErrorTO[] errors)
			throws CommunicationException, AuthenticationException, ReportServiceException {
		StandInServer.authenticate(user);
		server.element(reportId, REPORT);
		final ErrorTO[] created = new ErrorTO[errors.length];
		for (int i = 0; i < errors.length; i++) {
			server.element(errors[i].getTestId(), TEST);
			if (!reportId.equals(server.reportOf(errors[i].getTestId()))) {
				throw new ReportServiceException("Test " + errors[i].getTestId() + " is not in report " + reportId);
			}
			final ErrorTO error = new ErrorTO();
			error.setName(errors[i].getName());
			error.setDescription(errors[i].getDescription());
			error.setTimestamp(errors[i].getTimestamp());
			created[i] = StandInServer.copy(server.add(errors[i].getTestId(), error, ERROR));
			server.log(user, "errors.create '" + error.getName() + "' under " + error.getParentId() + " -> "
					+ error.getId());
		}
		return created;
	}
}
