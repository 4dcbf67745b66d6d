// Stand-in for the trust service's client library: a request for stored hashes.
package de.vw.exam.client.reportservice.api.trustservice;

/**
 * Asks for the hashes of the keys starting with a prefix (request "gethashes", the default), or for the hash of
 * one key (request "gethash").
 */
public class GetHashesRequestTO {
	private String request = "gethashes";
	private final String prefix;

	public GetHashesRequestTO(final String prefix) {
		this.prefix = prefix;
	}

	public String getRequest() { return request; }
	public void setRequest(final String request) { this.request = request; }
	public String getPrefix() { return prefix; }
}
