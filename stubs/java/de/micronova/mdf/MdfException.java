// Stand-in for the MDF library: the failure of writing or reading a measurement file.
package de.micronova.mdf;

/**
 * Thrown when a measurement file cannot be written or read.
 */
public class MdfException extends Exception {

	private static final long serialVersionUID = 1L;

	public MdfException(final String message) {
		super(message);
	}

	public MdfException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
