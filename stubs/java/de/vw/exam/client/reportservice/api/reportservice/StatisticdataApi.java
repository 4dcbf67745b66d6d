// Stand-in for the report service's client library: the statistic data endpoint.
package de.vw.exam.client.reportservice.api.reportservice;

import static de.vw.exam.reportservice.common.to.ReportElementKind.REPORT;
import static de.vw.exam.reportservice.common.to.ReportElementKind.STATISTICDATA;

import de.vw.exam.client.reportservice.api.CommunicationException;
import de.vw.exam.client.reportservice.api.ReportServiceException;
import de.vw.exam.client.reportservice.api.StandInServer;
import de.vw.exam.client.utilities.rpc.security.AuthenticationException;
import de.vw.exam.reportservice.common.to.StatisticdataTO;

/**
 * Sets the statistic data of reports.
 */
public class StatisticdataApi {

	private final StandInServer server;

	StatisticdataApi(final StandInServer server) {
		this.server = server;
	}

	/** Replaces the report's statistic data by the given items. */
	public void modify(final String user, final Long reportId, final StatisticdataTO[] items)
			throws CommunicationException, AuthenticationException, ReportServiceException {
		StandInServer.authenticate(user);
		server.element(reportId, REPORT);
		server.removeChildren(reportId, STATISTICDATA);
		for (final StatisticdataTO item : items) {
			server.add(reportId, StandInServer.copy(item), STATISTICDATA);
		}
		server.log(user, "statisticdata.modify " + reportId + ": " + items.length + " items");
	}
}
