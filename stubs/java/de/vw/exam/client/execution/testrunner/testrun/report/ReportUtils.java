// Stand-in for the host test runner's report framework: helpers for report file names.
package de.vw.exam.client.execution.testrunner.testrun.report;

/**
 * Helpers for report file names.
 */
public final class ReportUtils {

	private static final String XML_EXTENSION = ".xml";

	private ReportUtils() {
		// static helpers only
	}

	/**
	 * @param name
	 *            a file name, or null
	 * @return the name without a trailing ".xml"; any other name (and null) unchanged
	 */
	public static String stripOffXmlExtension(final String name) {
		return name != null && name.endsWith(XML_EXTENSION)
				? name.substring(0, name.length() - XML_EXTENSION.length())
				: name;
	}
}
