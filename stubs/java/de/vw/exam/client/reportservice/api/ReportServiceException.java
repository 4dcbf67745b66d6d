// Stand-in for the report service's client library: a request the report service refused.
package de.vw.exam.client.reportservice.api;

/**
 * Thrown when a service refuses a request, e.g. for an unknown element.
 */
public class ReportServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	public ReportServiceException(final String message) {
		super(message);
	}
}
