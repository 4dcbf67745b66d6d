/*
 * A handler for the test run's XML-RPC server whose getTestbenchToken asks the trust service to
 * sign the service description together with the executing and authorizing users. It then
 * exchanges that signature for a token from the testbench token service. Failures come back as
 * strings starting with "ERROR " rather than as exceptions, so callers must check the prefix. The
 * start and stop hooks do nothing.
 */
package de.vw.exam.client.reportservice.reporttarget;

import de.vw.exam.client.execution.testrunner.api.testrun.TestRunXmlRpcHandler;
import de.vw.exam.client.execution.testrunner.api.testrun.data.ITestRunData;
import de.vw.exam.client.execution.testrunner.api.util.TestrunUserUtil;
import de.vw.exam.client.reportservice.api.ExamReportServiceRepo;
import de.vw.exam.client.reportservice.api.IServiceSet;
import de.vw.exam.client.reportservice.api.ReportServiceException;
import de.vw.exam.client.reportservice.api.testbenchtokenservice.ExamTestbenchTokenService;
import de.vw.exam.client.reportservice.api.trustservice.ExamTrustService;
import de.vw.exam.client.reportservice.api.trustservice.SignRequestTO;
import de.vw.exam.client.utilities.rpc.security.AuthenticationException;
import de.vw.exam.client.utilities.util.log.Log;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;

public class TokenRpcHandler implements TestRunXmlRpcHandler {

	public TokenRpcHandler() {
		// Default constructor
	}

	@Override
	public void onStartXMLPRCServer(final ITestRunData testRunData) {
		// Do nothing
	}

	@Override
	public void onStopXMLPRCServer(final ITestRunData testRunData) {
		// Do nothing
	}

	public String getTestbenchToken(final String serviceDescription) {
		final String executingUser = TestrunUserUtil.getExecutingUser();
		// When the run has no authorizing user, the executing user is sent in both roles.
		String authorizingUser = TestrunUserUtil.getAuthorizingUserForTestrun();
		if (authorizingUser == null) {
			authorizingUser = executingUser;
		}
		try {
			final IServiceSet services = ExamReportServiceRepo.getInstance().getOrCreate();
			final ExamTrustService trustService = services.trustService();
			final SignRequestTO signRequestTo = new SignRequestTO(serviceDescription, executingUser, authorizingUser);
			final String signed = trustService.signApi().signMessage(signRequestTo);
			// A signature beginning with "ERROR " is returned unchanged, so the token service is
			// not called and the caller sees the trust service's own message.
			if (signed.startsWith("ERROR ")) {
				// If trust service returns an error message, break and return it
				return signed;
			}
			final ExamTestbenchTokenService tokenService = services.testbenchTokenService();
			return tokenService.authApi().getToken(signed);
		} catch (AuthenticationException | CoreException | IOException | ReportServiceException e) {
			Log.logger(this)
					.error("Error in getTestbenchToken(" + serviceDescription + "). " + e.getMessage(), e);
			return "ERROR " + e.getMessage();
		}
	}

}
