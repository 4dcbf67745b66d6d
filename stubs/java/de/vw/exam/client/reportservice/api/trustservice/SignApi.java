// Stand-in for the trust service's client library: the sign endpoint.
package de.vw.exam.client.reportservice.api.trustservice;

import de.vw.exam.client.reportservice.api.CommunicationException;
import de.vw.exam.client.reportservice.api.StandInServer;
import de.vw.exam.client.utilities.rpc.security.AuthenticationException;

import java.time.Instant;

/**
 * Signs service requests.
 */
public class SignApi {

	private final StandInServer server;

	SignApi(final StandInServer server) {
		this.server = server;
	}

	/**
	 * @return the signed request, or a text starting "ERROR " when the request names no service
	 * @throws AuthenticationException
	 *             when the request names no authorizing user
	 */
	public String signMessage(final SignRequestTO request) throws CommunicationException, AuthenticationException {
		if (request.getServiceDescription() == null || request.getServiceDescription().isBlank()) {
			server.log(request.getExecutingUser(), "sign refused: no service description");
			return "ERROR Signing refused: no service description given";
		}
		StandInServer.authenticate(request.getAuthorizingUser());
		server.log(request.getExecutingUser(), "sign '" + request.getServiceDescription() + "' authorized by "
				+ request.getAuthorizingUser());
		return server.sign("service=" + request.getServiceDescription() + "\nexecutingUser="
				+ request.getExecutingUser() + "\nauthorizingUser=" + request.getAuthorizingUser() + "\nissued="
				+ Instant.now());
	}
}
