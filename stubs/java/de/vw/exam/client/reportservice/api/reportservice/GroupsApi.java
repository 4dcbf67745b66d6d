// Stand-in for the report service's client library: the groups endpoint.
package de.vw.exam.client.reportservice.api.reportservice;

import static de.vw.exam.reportservice.common.to.ReportElementKind.GROUP;
import static de.vw.exam.reportservice.common.to.ReportElementKind.REPORT;

import de.vw.exam.client.reportservice.api.CommunicationException;
import de.vw.exam.client.reportservice.api.ReportServiceException;
import de.vw.exam.client.reportservice.api.StandInServer;
import de.vw.exam.client.utilities.rpc.security.AuthenticationException;
import de.vw.exam.reportservice.common.to.GroupTO;
import de.vw.exam.reportservice.common.to.create.CreateGroupTO;

/**
 * Creates groups.
 */
public class GroupsApi {

	private final StandInServer server;

	GroupsApi(final StandInServer server) {
		this.server = server;
	}

	/** Creates a group under a report or group. */
	public GroupTO create(final String user, final Long parentId, final CreateGroupTO create)
			throws CommunicationException, AuthenticationException, ReportServiceException {
		StandInServer.authenticate(user);
		final GroupTO group = new GroupTO();
		group.setName(create.getName());
		group.setDescription(create.getDescription());
		group.setStarttime(create.getStarttime());
		group.setOrdinal(create.getOrdinal());
		server.add(parentId, group, GROUP, REPORT, GROUP);
		server.log(user, "groups.create '" + group.getName() + "' #" + group.getOrdinal() + " under " + parentId
				+ " -> " + group.getId());
		return StandInServer.copy(group);
	}
}
