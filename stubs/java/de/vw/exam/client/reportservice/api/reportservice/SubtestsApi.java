// Stand-in for the report service's client library: the subtests endpoint.
package de.vw.exam.client.reportservice.api.reportservice;

import static de.vw.exam.reportservice.common.to.ReportElementKind.SUBTEST;
import static de.vw.exam.reportservice.common.to.ReportElementKind.TEST;

import de.vw.exam.client.reportservice.api.CommunicationException;
import de.vw.exam.client.reportservice.api.ReportServiceException;
import de.vw.exam.client.reportservice.api.StandInServer;
import de.vw.exam.client.utilities.rpc.security.AuthenticationException;
import de.vw.exam.reportservice.common.to.SubtestTO;

/**
 * Creates subtests.
 */
public class SubtestsApi {

	private final StandInServer server;

	SubtestsApi(final StandInServer server) {
		this.server = server;
	}

	/** @return the created subtests of the test, with their ids, in the given order */
	public SubtestTO[] create(final String user, final Long testId, final SubtestTO[] subtests)
			throws CommunicationException, AuthenticationException, ReportServiceException {
		StandInServer.authenticate(user);
		server.element(testId, TEST);
		final SubtestTO[] created = new SubtestTO[subtests.length];
		for (int i = 0; i < subtests.length; i++) {
			created[i] = StandInServer.copy(server.add(testId, StandInServer.copy(subtests[i]), SUBTEST));
			server.log(user, "subtests.create " + created[i].getClass().getSimpleName() + " '"
					+ created[i].getName() + "' under " + testId + " -> " + created[i].getId());
		}
		return created;
	}
}
