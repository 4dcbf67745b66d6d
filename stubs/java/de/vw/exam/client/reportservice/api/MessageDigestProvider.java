// Stand-in for the report service's client library: the digest used for file hashes.
package de.vw.exam.client.reportservice.api;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hands out the digest the services use for file hashes.
 */
public final class MessageDigestProvider {

	private MessageDigestProvider() {
		// utility class
	}

	/**
	 * @return a new SHA-256 digest
	 */
	public static MessageDigest getDigest() {
		try {
			return MessageDigest.getInstance("SHA-256");
		} catch (final NoSuchAlgorithmException e) {
			throw new IllegalStateException("SHA-256 is not available", e);
		}
	}
}
