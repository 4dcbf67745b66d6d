// Stand-in for the testbench token service's client library: the token endpoint.
package de.vw.exam.client.reportservice.api.testbenchtokenservice;

import de.vw.exam.client.reportservice.api.CommunicationException;
import de.vw.exam.client.reportservice.api.ReportServiceException;
import de.vw.exam.client.reportservice.api.StandInServer;

import java.security.SecureRandom;
import java.util.Base64;

/**
 * Hands out testbench tokens for requests signed by the trust service.
 */
public class AuthApi {

	private final StandInServer server;
	private final SecureRandom random = new SecureRandom();

	AuthApi(final StandInServer server) {
		this.server = server;
	}

	/**
	 * @return a new random token
	 * @throws ReportServiceException
	 *             when the text is no service request signed by the trust service
	 */
	public String getToken(final String signed) throws CommunicationException, ReportServiceException {
		final String request = server.verifyWithKeyFile(signed);
		if (!request.startsWith("service=")) {
			throw new ReportServiceException("The signed text is no service request");
		}
		final byte[] token = new byte[24];
		random.nextBytes(token);
		server.log("token", "token issued for " + request.lines().findFirst().orElse(""));
		return Base64.getUrlEncoder().withoutPadding().encodeToString(token);
	}
}
