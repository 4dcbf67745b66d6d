// Stand-in for the host test runner: the data of the current test run.
package de.vw.exam.client.execution.testrunner.testrun.data;

import de.vw.exam.client.execution.testrunner.api.testrun.data.ITestRunData;
import de.vw.exam.client.execution.testrunner.api.util.TestrunUserUtil;
import de.vw.exam.client.utilities.util.log.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The data of the current test run: host name and executing user.
 */
public final class TestRunData implements ITestRunData {

	private static TestRunData instance;

	private final String hostName;

	private TestRunData() {
		String name;
		try {
			name = InetAddress.getLocalHost().getHostName();
		} catch (final UnknownHostException e) {
			Log.logger(this).warn("Host name unknown, using localhost. " + e.getMessage());
			name = "localhost";
		}
		hostName = name;
	}

	/** @return the data of the current run */
	public static synchronized TestRunData getInstance() {
		if (instance == null) {
			instance = new TestRunData();
		}
		return instance;
	}

	/** @return the name of the host the run executes on */
	public String getHostName() {
		return hostName;
	}

	/** @return the executing user, as the settings name it now */
	public String getUser() {
		return TestrunUserUtil.getExecutingUser();
	}
}
