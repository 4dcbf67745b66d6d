// Stand-in for the host test runner's API: a handler registered with the run's XML-RPC server.
package de.vw.exam.client.execution.testrunner.api.testrun;

import de.vw.exam.client.execution.testrunner.api.testrun.data.ITestRunData;

/**
 * A handler the test runner's XML-RPC server serves; told when the server starts and stops.
 */
public interface TestRunXmlRpcHandler {

	/** Called when the XML-RPC server of a run has started. */
	void onStartXMLPRCServer(ITestRunData testRunData);

	/** Called when the XML-RPC server of a run stops. */
	void onStopXMLPRCServer(ITestRunData testRunData);
}
