// Stand-in for the trust service's client library: the trust service and its endpoints.
package de.vw.exam.client.reportservice.api.trustservice;

import de.vw.exam.client.reportservice.api.StandInServer;

/**
 * The trust service: keeps file hashes and signs texts.
 */
public class ExamTrustService {

	private final HashApi hashApi;
	private final SignApi signApi;

	/**
	 * @param server
	 *            the stand-in doing the work
	 */
	public ExamTrustService(final StandInServer server) {
		hashApi = new HashApi(server);
		signApi = new SignApi(server);
	}

	public HashApi hashApi() { return hashApi; }
	public SignApi signApi() { return signApi; }
}
