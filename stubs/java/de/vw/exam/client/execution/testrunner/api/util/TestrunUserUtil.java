// Stand-in for the host test runner's API: the users of a test run, from system properties.
package de.vw.exam.client.execution.testrunner.api.util;

/**
 * The users of a test run, read from the system properties testrun.executingUser and
 * testrun.authorizingUser at each call.
 */
public final class TestrunUserUtil {

	private TestrunUserUtil() {
		// static helpers only
	}

	/** @return testrun.executingUser, else the system's user.name */
	public static String getExecutingUser() {
		final String user = property("testrun.executingUser");
		return user != null ? user : System.getProperty("user.name");
	}

	/** @return testrun.authorizingUser, or null when it is unset or blank */
	public static String getAuthorizingUserForTestrun() {
		return property("testrun.authorizingUser");
	}

	/** @return the authorizing user, else the executing user */
	public static String getAuthorizingUserForReporting() {
		final String user = getAuthorizingUserForTestrun();
		return user != null ? user : getExecutingUser();
	}

	private static String property(final String key) {
		final String value = System.getProperty(key);
		return value == null || value.isBlank() ? null : value;
	}
}
