// Stand-in for the client's RPC security library: the failure of an authenticated call.
package de.vw.exam.client.utilities.rpc.security;

/**
 * Thrown when a call could not be authenticated.
 */
public class AuthenticationException extends Exception {

	private static final long serialVersionUID = 1L;

	public AuthenticationException(final String message) {
		super(message);
	}
}
