// Stand-in for the client's logging utility: hands out a Logger named after a class.
package de.vw.exam.client.utilities.util.log;

/**
 * Factory for loggers.
 */
public final class Log {

	private Log() {
		// utility class
	}

	/**
	 * Logger for the class of the given object, or for the given class itself.
	 *
	 * @param source
	 *            an object or a class
	 * @return the logger
	 */
	public static Logger logger(final Object source) {
		final Class<?> type = source instanceof Class ? (Class<?>) source : source.getClass();
		return new Logger(type.getName());
	}
}
