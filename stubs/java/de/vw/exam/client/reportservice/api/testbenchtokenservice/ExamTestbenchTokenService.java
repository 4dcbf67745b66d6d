// Stand-in for the testbench token service's client library: the service and its endpoint.
package de.vw.exam.client.reportservice.api.testbenchtokenservice;

import de.vw.exam.client.reportservice.api.StandInServer;

/**
 * The testbench token service: exchanges signed requests for tokens.
 */
public class ExamTestbenchTokenService {

	private final AuthApi authApi;

	/**
	 * @param server
	 *            the stand-in doing the work
	 */
	public ExamTestbenchTokenService(final StandInServer server) {
		authApi = new AuthApi(server);
	}

	public AuthApi authApi() { return authApi; }
}
