package de.vw.exam.client.reportservice.reporttarget;

import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.client.utilities.util.log.Logger;

/**
 * Internal counter for errors
 *
 */
public class ErrorReporter {

	private final Logger log;
	private int directErrors = 0;
	private int xmlErrors = 0;

	public ErrorReporter() {
		this.log = Log.logger(this);
	}

	/**
	 * use for errors occurring while the XML RPC calls are being executed
	 */
	public void handleDirectError(final Throwable t) {
		// Counts only as a direct error.
		directErrors++;
		log.error(t.getMessage(), t);
	}

	public void handleDirectError(final String message, final Throwable t) {
		directErrors++;
		log.error(message, t);
	}

	/**
	 * use for global errors occurring while the XML RPC calls are being executed
	 */
	public void handleGlobalError(final String message) {
		// Global errors count in both totals, so getDirectErrorCount and getXmlErrorCount each
		// include them.
		directErrors++;
		xmlErrors++;
		log.error(message);
	}

	/**
	 * use for errors occurring while the XML RPC calls are being executed
	 */
	public void handleGlobalError(final Throwable t) {
		directErrors++;
		xmlErrors++;
		log.error(t.getMessage(), t);
	}

	public void handleGlobalError(final String message, final Throwable t) {
		directErrors++;
		xmlErrors++;
		log.error(message, t);
	}

	/**
	 * use for global errors occurring while the global XML RPC Calls are being executed
	 */
	public void handleXmlError(final Throwable t) {
		// Counts only as an XML error; the direct count is unchanged.
		xmlErrors++;
		log.error(t.getMessage(), t);
	}

	/**
	 * use for global errors occurring while the global XML RPC Calls are being executed
	 */
	public void handleXmlError(final String message, final Throwable t) {
		xmlErrors++;
		log.error(message, t);
	}

	/**
	 * get count of errors occurred while interacting with the GUI via the local XML RPC interface
	 */
	public int getDirectErrorCount() {
		return directErrors;
	}

	/**
	 * get count of errors occurred while interacting with the global XML RPC interface
	 */
	public int getXmlErrorCount() {
		return xmlErrors;
	}

}
