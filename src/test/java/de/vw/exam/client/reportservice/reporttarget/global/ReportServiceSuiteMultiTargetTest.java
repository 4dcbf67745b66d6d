/*
 * Tests for how the suite part of the multi-target report picks its project, writes its local copy
 * and cleans it up. Each test first writes settings into its temporary folder through
 * TestSupport.settings. It then drives a Run, or the target objects directly. Afterwards it checks
 * the projects and reports the service holds, found by parent id through children and project. It
 * also reads the local JSON and XML that were left in the temporary folder. unique(...) gives each
 * test its own project and report names, so lookups by name see only what that test made.
 */
package de.vw.exam.client.reportservice.reporttarget.global;

import static de.vw.exam.client.reportservice.reporttarget.TestSupport.children;
import static de.vw.exam.client.reportservice.reporttarget.TestSupport.project;
import static de.vw.exam.client.reportservice.reporttarget.TestSupport.readJson;
import static de.vw.exam.client.reportservice.reporttarget.TestSupport.settings;
import static de.vw.exam.client.reportservice.reporttarget.TestSupport.suite;
import static de.vw.exam.client.reportservice.reporttarget.TestSupport.unique;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.vw.exam.client.reportservice.reporttarget.TestSupport.Run;
import de.vw.exam.reportservice.common.basetypes.JobState;
import de.vw.exam.reportservice.common.to.ProjectTO;
import de.vw.exam.reportservice.common.to.ReportTO;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReportServiceSuiteMultiTargetTest {

	@TempDir
	Path dir;

	@Test
	void reportPathIsFoundOrCreatedBelowItsRootProject() throws Exception {
		// Both runs use the same dotted path, so the second run must find the Sub project the
		// first one made rather than create another.
		settings(dir, true, 2, "Other");
		final String sub = unique("Sub");
		final Run first = new Run(dir, suite("Main." + sub + ".Leaf"));
		final Run second = new Run(dir, suite("Main." + sub + ".Leaf"));

		// Reports come back below the leaf project in the order the two runs made them.
		assertEquals(List.of(first.name, second.name), reportNames(project("Main." + sub + ".Leaf").getId()));
		// Exactly one project named sub below id 1 shows that the second run reused the path
		// instead of building a duplicate.
		assertEquals(1, children(1L, ProjectTO.class).stream().filter(p -> sub.equals(p.getName())).count());
		// The local JSON keeps the dotted path split into its parts, here "Main", sub, "Leaf".
		assertEquals(List.of("Main", sub, "Leaf"), readJson(dir, first.name).getProjects());
	}

	@Test
	void missingRootProjectFallsBackToTheConfiguredProject() throws Exception {
		settings(dir, false, 2, "Other");
		final String root = unique("Nowhere");
		final Run run = new Run(dir, suite(root + ".Sub"));

		// With false as the second settings argument and an unknown root, the report is placed
		// below project 2 instead.
		assertTrue(reportNames(2L).contains(run.name));
		// The unknown root is never created as a project.
		assertNull(project(root));
	}

	@Test
	void fallbackCreatesTheNamesGivenToFindOrCreateProjectBelowTheConfiguredProject() throws Exception {
		settings(dir, true, 2, null);
		final String sub = unique("Sub");
		final String name = unique("Report");
		final Path logDir = Files.createDirectories(dir.resolve("logs"));
		Files.writeString(logDir.resolve("index.html"), "report log");
		// The target is built by hand here, not through Run, so findOrCreateProject can be called
		// before initReport.
		final ReportServiceMultiTarget target = new ReportServiceMultiTarget();
		final ReportServiceSuiteMultiTarget suite = (ReportServiceSuiteMultiTarget) target.getNewReport();
		// The project is named before the suite is initialised; initReport then places the report
		// below it.
		suite.findOrCreateProject(sub, "made by the run");
		suite.initReport(suite(null), name, logDir.toString(), new Date());

		final ProjectTO project = project("Other." + sub);
		// The description passed to findOrCreateProject is stored on the new project.
		assertEquals("made by the run", project.getDescription());
		assertEquals(List.of(name), reportNames(project.getId()));
		// With no project name in the settings, the JSON path starts with "not_configured" and
		// ends with the name given to findOrCreateProject.
		assertEquals(List.of("not_configured", sub), readJson(dir, name).getProjects());
		// The suite is disposed before the target; only after both does the report show FINISHED
		// and the local folder disappear.
		suite.dispose(logDir.toString(), true);
		target.dispose();
		assertEquals(JobState.FINISHED, children(project.getId(), ReportTO.class).get(0).getState());
		assertFalse(Files.exists(dir.resolve(name)));
	}

	@Test
	void withoutAnyProjectNothingIsReportedAndTheLocalReportIsKept() throws Exception {
		// A count of 0 with no project name leaves the run with nowhere to report.
		settings(dir, true, 0, null);
		final Run run = new Run(dir, suite(null));
		run.close();

		// The report is missing under both project 1 and project 2.
		assertFalse(reportNames(1L).contains(run.name) || reportNames(2L).contains(run.name));
		// The local XML stays, so the run is not lost.
		assertTrue(Files.exists(dir.resolve(run.name).resolve(run.name + ".xml")));
	}

	@Test
	void disposeDeletesTheLocalReportOnlyWithoutDirectErrors() throws Exception {
		settings(dir, true, 1, "Main");
		final Run xmlError = new Run(dir, suite(null));
		// The test is closed with a duration of "1,5 s" and a log file; even so, the local copy is
		// removed on close.
		xmlError.test(xmlError.group("G"), "T").closeTest("1,5 s", new Date(),
				xmlError.file("test.log", "test log").toString());
		xmlError.close();
		// The local folder is gone after close.
		assertFalse(Files.exists(dir.resolve(xmlError.name)));

		final Run directError = new Run(dir, suite(null));
		// A model message on the suite is what keeps this second run's local copy.
		directError.suite.addModelMessage("Model", "odd valuation", "SOMETIMES", new Date());
		directError.close();
		// The JSON remains next to the report.
		assertTrue(Files.exists(dir.resolve(directError.name).resolve(directError.name + ".json")));
		// The report's state stays null rather than FINISHED.
		assertNull(children(1L, ReportTO.class).stream().filter(r -> directError.name.equals(r.getName()))
				.findFirst().orElseThrow().getState());
	}

	/**
	 * Names are returned in the order children lists them, which the equality checks above rely
	 * on.
	 */
	private static List<String> reportNames(final Long projectId) throws Exception {
		return children(projectId, ReportTO.class).stream().map(ReportTO::getName).collect(Collectors.toList());
	}
}
