// Stand-in for the client's logger: prints level, class and message to standard error.
package de.vw.exam.client.utilities.util.log;

import java.io.PrintStream;

import org.eclipse.core.runtime.IStatus;

/**
 * Prints one line per message, followed by the stack trace of a given throwable.
 */
public class Logger {

	private final String name;

	/**
	 * @param name
	 *            the name of the logging class
	 */
	public Logger(final String name) {
		this.name = name;
	}

	public void error(final String message) {
		print("ERROR", message, null);
	}

	public void error(final String message, final Throwable t) {
		print("ERROR", message, t);
	}

	public void warn(final String message) {
		print("WARN", message, null);
	}

	public void warn(final String message, final Throwable t) {
		print("WARN", message, t);
	}

	public void info(final String message) {
		print("INFO", message, null);
	}

	/**
	 * Logs a status and its children at the status' severity.
	 *
	 * @param status
	 *            the status
	 */
	public void log(final IStatus status) {
		final String level = status.getSeverity() == IStatus.ERROR ? "ERROR"
				: status.getSeverity() == IStatus.WARNING ? "WARN" : "INFO";
		print(level, status.getMessage(), status.getException());
		for (final IStatus child : status.getChildren()) {
			log(child);
		}
	}

	private synchronized void print(final String level, final String message, final Throwable t) {
		final PrintStream out = System.err;
		out.println(level + " [" + name + "] " + message);
		if (t != null) {
			t.printStackTrace(out);
		}
	}
}
