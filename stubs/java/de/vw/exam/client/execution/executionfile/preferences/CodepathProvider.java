// Stand-in for the host's execution-file settings: the code path, from a system property.
package de.vw.exam.client.execution.executionfile.preferences;

/**
 * The code path of the test run.
 */
public final class CodepathProvider {

	private CodepathProvider() {
		// static helpers only
	}

	/** @return testrun.codepath, or null when unset */
	public static String getCodepath() {
		return System.getProperty("testrun.codepath");
	}
}
