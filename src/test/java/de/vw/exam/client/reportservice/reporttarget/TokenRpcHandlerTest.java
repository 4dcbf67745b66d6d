/*
 * Calls TokenRpcHandler.getTestbenchToken directly, as the XML-RPC server would, and checks both
 * the returned text and the lines written to stderr. Before each test, settings are cleared and
 * local storage is turned off. A good request yields a 32-character token and a signing line
 * naming the executing user and the authorizer. Without testrun.authorizingUser, the executing
 * user authorizes. Refusals and failures come back as text starting with ERROR, not as exceptions.
 */
package de.vw.exam.client.reportservice.reporttarget;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TokenRpcHandlerTest {

	/**
	 * The pattern must match the whole answer: exactly 32 letters, digits, underscores or hyphens.
	 */
	private static final String TOKEN = "[A-Za-z0-9_-]{32}";

	@TempDir
	Path dir;

	/**
	 * Assigned inside the lambda in token, because a lambda cannot assign a local variable of the
	 * caller.
	 */
	private String answer;

	@BeforeEach
	void settings() {
		TestSupport.settings(dir, false, 0, null);
	}

	@Test
	void tokenIsIssuedForRequestSignedForBothUsers() {
		System.setProperty("testrun.authorizingUser", "boss");

		final String log = token("bench 7");

		assertTrue(answer.matches(TOKEN), answer);
		assertTrue(log.contains(TestSupport.USER + ": sign 'bench 7' authorized by boss"), log);
		assertTrue(log.contains("token issued for service=bench 7"), log);
	}

	@Test
	void executingUserAuthorizesWhenTestRunHasNoAuthorizingUser() {
		final String log = token("bench 8");

		assertTrue(answer.matches(TOKEN), answer);
		assertTrue(log.contains(TestSupport.USER + ": sign 'bench 8' authorized by " + TestSupport.USER), log);
	}

	@Test
	void refusalsAndFailuresComeBackAsErrorText() throws Exception {
		assertFalse(token(" ").contains("token issued"));
		assertEquals("ERROR Signing refused: no service description given", answer);

		final Path key = Path.of(System.getProperty("reportservice.standin.dir"), "trust.key");
		final byte[] trusted = Files.readAllBytes(key);
		// The key file is overwritten for this one call only; the finally block writes the saved
		// bytes back so later tests see the original key.
		Files.writeString(key, Base64.getEncoder().encodeToString(new byte[32]));
		try {
			assertFalse(token("bench 9").contains("token issued"));
		} finally {
			Files.write(key, trusted);
		}
		assertEquals("ERROR The text carries no valid signature of the trust service", answer);
	}

	/** Asks the handler for a token as the XML-RPC server does; returns what the stand-in servers logged. */
	private String token(final String serviceDescription) {
		return TestSupport.stderr(() -> answer = new TokenRpcHandler().getTestbenchToken(serviceDescription));
	}
}
