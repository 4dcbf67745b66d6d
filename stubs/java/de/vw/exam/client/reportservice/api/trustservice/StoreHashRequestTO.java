// Stand-in for the trust service's client library: a request to store a file's hash.
package de.vw.exam.client.reportservice.api.trustservice;

/**
 * The hash of the file with the given key.
 */
public class StoreHashRequestTO {
	private final String key;
	private final String hash;

	public StoreHashRequestTO(final String key, final String hash) {
		this.key = key;
		this.hash = hash;
	}

	public String getKey() { return key; }
	public String getHash() { return hash; }
}
