// Stand-in for the report service's client library: a failed exchange with a service.
package de.vw.exam.client.reportservice.api;

import java.io.IOException;

/**
 * Thrown when a service could not be reached or could not keep its data.
 */
public class CommunicationException extends IOException {

	private static final long serialVersionUID = 1L;

	public CommunicationException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
