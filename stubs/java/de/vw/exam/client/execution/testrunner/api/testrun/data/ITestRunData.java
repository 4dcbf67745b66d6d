// Stand-in for the host test runner's API: the data of a test run.
package de.vw.exam.client.execution.testrunner.api.testrun.data;

/**
 * The data of a test run.
 */
public interface ITestRunData {
}
