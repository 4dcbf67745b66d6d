// Stand-in for the file service's client library: the file service and its endpoint.
package de.vw.exam.client.reportservice.api.fileservice;

import de.vw.exam.client.reportservice.api.StandInServer;

/**
 * The file service: keeps uploaded files in buckets.
 */
public class ExamFileService {

	private final TransferApi transferApi;

	/**
	 * @param server
	 *            the stand-in doing the work
	 */
	public ExamFileService(final StandInServer server) {
		transferApi = new TransferApi(server);
	}

	public TransferApi transferApi() { return transferApi; }
}
