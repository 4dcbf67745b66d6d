// Stand-in for the host test runner's API: the data of a test run.
package de.vw.exam.client.execution.testrunner.api.testrun.data;

/**
 * The data of a test run.
 */
public interface ITestRunData {

	/** @return the name of the host the run executes on */
	String getHostName();

	/** @return the user executing the run */
	String getUser();
}
