// Stand-in for the report service's client library: the tests endpoint.
package de.vw.exam.client.reportservice.api.reportservice;

import static de.vw.exam.reportservice.common.to.ReportElementKind.GROUP;
import static de.vw.exam.reportservice.common.to.ReportElementKind.REPORT;
import static de.vw.exam.reportservice.common.to.ReportElementKind.TEST;

import de.vw.exam.client.reportservice.api.CommunicationException;
import de.vw.exam.client.reportservice.api.ReportServiceException;
import de.vw.exam.client.reportservice.api.StandInServer;
import de.vw.exam.client.utilities.rpc.security.AuthenticationException;
import de.vw.exam.reportservice.common.to.FileTO;
import de.vw.exam.reportservice.common.to.TestTO;
import de.vw.exam.reportservice.common.to.create.CreateFileTO;
import de.vw.exam.reportservice.common.to.create.CreateTestTO;
import de.vw.exam.reportservice.common.to.modify.FinalizeTestTO;
import de.vw.exam.reportservice.common.to.modify.ModifyTestTO;

/**
 * Creates, changes and finalizes tests.
 */
public class TestsApi {

	private final StandInServer server;

	TestsApi(final StandInServer server) {
		this.server = server;
	}

	/** Creates a test under a report or group. */
	public TestTO create(final String user, final Long parentId, final CreateTestTO create)
			throws CommunicationException, AuthenticationException, ReportServiceException {
		StandInServer.authenticate(user);
		final TestTO test = new TestTO();
		test.setName(create.getName());
		test.setDescription(create.getDescription());
		test.setTestComment(create.getTestComment());
		test.setAdminTest(create.isAdminTest());
		test.setTestCaseId(create.getTestCaseId());
		test.setStarttime(create.getStarttime());
		test.setOrdinal(create.getOrdinal());
		server.add(parentId, test, TEST, REPORT, GROUP);
		test.setReportId(server.reportOf(parentId));
		server.log(user, "tests.create " + (test.isAdminTest() ? "admin test '" : "test '") + test.getName() + "' #"
				+ test.getOrdinal() + " under " + parentId + " -> " + test.getId());
		return StandInServer.copy(test);
	}

	/** Registers the test's log file. */
	public FileTO createLogfile(final String user, final Long testId, final CreateFileTO create)
			throws CommunicationException, AuthenticationException, ReportServiceException {
		StandInServer.authenticate(user);
		server.element(testId, TEST);
		final FileTO file = server.addFile(testId, create);
		server.log(user, "tests.createLogfile " + file.getKey() + " for " + testId + " -> " + file.getId());
		return StandInServer.copy(file);
	}

	/** Changes the test's comment. */
	public TestTO modify(final String user, final Long testId, final ModifyTestTO modify)
			throws CommunicationException, AuthenticationException, ReportServiceException {
		StandInServer.authenticate(user);
		final TestTO test = (TestTO) server.element(testId, TEST);
		test.setTestComment(modify.getTestComment());
		server.log(user, "tests.modify " + testId + ": comment '" + test.getTestComment() + "'");
		return StandInServer.copy(test);
	}

	/** Ends the test with its end time and valuation. */
	public void finalizeTest(final String user, final Long testId, final FinalizeTestTO finalizeTest)
			throws CommunicationException, AuthenticationException, ReportServiceException {
		StandInServer.authenticate(user);
		final TestTO test = (TestTO) server.element(testId, TEST);
		test.setEndtime(finalizeTest.getEndtime());
		test.setValuation(finalizeTest.getValuation());
		server.log(user, "tests.finalize " + testId + ": " + test.getValuation() + " at " + test.getEndtime());
	}
}
