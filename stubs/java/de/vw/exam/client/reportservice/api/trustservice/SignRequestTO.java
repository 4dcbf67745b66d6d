// Stand-in for the trust service's client library: a request to sign a service request.
package de.vw.exam.client.reportservice.api.trustservice;

/**
 * A service request by an executing user, authorized by an authorizing user.
 */
public class SignRequestTO {
	private final String serviceDescription;
	private final String executingUser;
	private final String authorizingUser;

	public SignRequestTO(final String serviceDescription, final String executingUser, final String authorizingUser) {
		this.serviceDescription = serviceDescription;
		this.executingUser = executingUser;
		this.authorizingUser = authorizingUser;
	}

	public String getServiceDescription() { return serviceDescription; }
	public String getExecutingUser() { return executingUser; }
	public String getAuthorizingUser() { return authorizingUser; }
}
