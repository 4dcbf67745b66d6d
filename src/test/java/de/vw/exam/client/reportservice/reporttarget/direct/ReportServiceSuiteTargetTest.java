/*
 * Checks how the suite target batches model messages: they reach the server in bulks of 100, and
 * whatever remains is sent when the run closes.
 */
package de.vw.exam.client.reportservice.reporttarget.direct;

import static de.vw.exam.client.reportservice.reporttarget.TestSupport.children;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.vw.exam.client.reportservice.reporttarget.TestSupport;
import de.vw.exam.client.reportservice.reporttarget.TestSupport.Run;
import de.vw.exam.reportservice.common.to.ModelMessageTO;
import de.vw.exam.reportservice.common.to.ReportTO;

import java.nio.file.Path;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReportServiceSuiteTargetTest {

	@TempDir
	Path dir;

	@Test
	void modelMessagesAreSentInBulksOfHundredAndTheRestAtClose() throws Exception {
		TestSupport.settings(dir, false, 1, "Main");
		final Run run = new Run(dir, TestSupport.suite(null));
		// Finds this run's report among the reports under parent id 1 by matching its name.
		final Long reportId = children(1L, ReportTO.class).stream().filter(r -> run.name.equals(r.getName()))
				.findFirst().orElseThrow().getId();
		for (int i = 1; i <= 150; i++) {
			run.suite.addModelMessage("M" + i, "message " + i, "INFO", new Date());
			// After 99 messages the server holds none. After 100 it holds 100, and after 150 it
			// still holds 100, because the last 50 do not yet fill a bulk.
			if (i == 99 || i == 100 || i == 150) {
				assertEquals(i == 99 ? 0 : 100, children(reportId, ModelMessageTO.class).size(), "after " + i);
			}
		}
		run.close();

		// Closing the run sends the remaining 50 in order, so M150 ends up last, at index 149.
		assertEquals(150, children(reportId, ModelMessageTO.class).size());
		assertEquals("M150", children(reportId, ModelMessageTO.class).get(149).getName());
	}
}
