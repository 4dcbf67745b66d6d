// Stand-in for the trust service's client library: the hash endpoint.
package de.vw.exam.client.reportservice.api.trustservice;

import de.vw.exam.client.reportservice.api.CommunicationException;
import de.vw.exam.client.reportservice.api.ReportServiceException;
import de.vw.exam.client.reportservice.api.StandInServer;
import de.vw.exam.client.utilities.rpc.security.AuthenticationException;

import java.util.Properties;
import java.util.TreeSet;

/**
 * Stores file hashes by key and hands them out, a list of them signed.
 */
public class HashApi {

	private final StandInServer server;

	HashApi(final StandInServer server) {
		this.server = server;
	}

	/** Stores the hash under its key, replacing an earlier one. */
	public void storeHash(final StoreHashRequestTO request) throws CommunicationException, AuthenticationException {
		server.storeHash(request.getKey(), request.getHash());
		server.log("trust", "hash.store " + request.getKey());
	}

	/** @return the hash stored for the key a "gethash" request names, or "none" */
	public String getHash(final GetHashesRequestTO request) throws CommunicationException, ReportServiceException {
		if (!"gethash".equals(request.getRequest())) {
			throw new ReportServiceException("getHash cannot answer a '" + request.getRequest() + "' request");
		}
		final String hash = server.hashes().getProperty(request.getPrefix(), "none");
		server.log("trust", "hash.get " + request.getPrefix() + " -> " + hash);
		return hash;
	}

	/** @return a signed text with a line key=hash for each stored key starting with the prefix */
	public String getHashes(final GetHashesRequestTO request) throws CommunicationException, ReportServiceException {
		if (!"gethashes".equals(request.getRequest())) {
			throw new ReportServiceException("getHashes cannot answer a '" + request.getRequest() + "' request");
		}
		final Properties hashes = server.hashes();
		final StringBuilder list = new StringBuilder();
		int count = 0;
		for (final String key : new TreeSet<>(hashes.stringPropertyNames())) {
			if (key.startsWith(request.getPrefix())) {
				list.append(count++ == 0 ? "" : "\n").append(key).append('=').append(hashes.getProperty(key));
			}
		}
		server.log("trust", "hash.list " + request.getPrefix() + " -> " + count + " hashes");
		return server.sign(list.toString());
	}
}
