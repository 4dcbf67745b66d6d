package de.vw.exam.client.reportservice.reporttarget;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.vw.exam.client.reportservice.api.ExamReportServiceRepo;
import de.vw.exam.client.reportservice.api.IServiceSet;
import de.vw.exam.client.reportservice.reporttarget.global.IReportServiceSuiteTarget;
import de.vw.exam.client.reportservice.reporttarget.global.ReportServiceGroupMultiTarget;
import de.vw.exam.client.reportservice.reporttarget.global.ReportServiceMultiTarget;
import de.vw.exam.client.reportservice.reporttarget.global.ReportServiceSuiteMultiTarget;
import de.vw.exam.client.reportservice.reporttarget.global.ReportServiceTestMultiTarget;
import de.vw.exam.client.reportservice.reporttarget.localreport.LocalReportJson;
import de.vw.exam.reportservice.common.reportxml.control.ReportXmlReader;
import de.vw.exam.reportservice.common.reportxml.model.ReportXml;
import de.vw.exam.reportservice.common.reportxml.model.TestXml;
import de.vw.exam.reportservice.common.to.GroupTO;
import de.vw.exam.reportservice.common.to.ProjectTO;
import de.vw.exam.reportservice.common.to.ReportElementKind;
import de.vw.exam.reportservice.common.to.ReportElementTO;
import de.vw.exam.reportservice.common.to.ReportTO;
import de.vw.exam.reportservice.common.to.TestTO;
import de.vw.exam.shared.common.executionfile.model.TestCaseType;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;
import example.ReportRun;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.function.Executable;

/**
 * Shared by the tests: the plug-in's settings, a suite as the host builds it, a test run through
 * {@link ReportServiceMultiTarget}, and a look into the stand-in report service (root projects "Main" and "Other",
 * set in the pom) and into the local report.
 */
public final class TestSupport {

	/** The executing user of every test run. */
	public static final String USER = "tester";

	private static final String[] SETTINGS = {"reportservice.localStoragePath", "reportservice.target.active",
			"reportservice.localStorage.active", "reportservice.target.projectId", "reportservice.target.projectName",
			"testrun.executingUser", "testrun.authorizingUser", "testrun.codepath"};

	private TestSupport() {
	}

	/**
	 * Clears all settings, then sets the local storage path, whether local storage is on and the configured target
	 * project (id 0 and a null name for none).
	 */
	public static void settings(final Path storage, final boolean localStorage, final long projectId,
			final String projectName) {
		for (final String key : SETTINGS) {
			System.clearProperty(key);
		}
		System.setProperty("testrun.executingUser", USER);
		System.setProperty("reportservice.localStoragePath", storage.toString());
		System.setProperty("reportservice.localStorage.active", String.valueOf(localStorage));
		System.setProperty("reportservice.target.projectId", String.valueOf(projectId));
		if (projectName != null) {
			System.setProperty("reportservice.target.projectName", projectName);
		}
	}

	/** A suite with a reportservice_report_path item when the path is not null, as the example host builds it. */
	public static TestSuiteType suite(final String reportPath) {
		return ReportRun.suite(reportPath);
	}

	/** A test case of that name. */
	public static TestCaseType testCase(final String name) {
		final TestCaseType testCase = new TestCaseType();
		testCase.setName(name);
		testCase.setDescription(name + " description");
		return testCase;
	}

	/** A name no other test uses, for reports and projects. */
	public static String unique(final String prefix) {
		return prefix + "_" + UUID.randomUUID().toString().substring(0, 8);
	}

	/** The stand-in services. */
	public static IServiceSet services() throws Exception {
		return ExamReportServiceRepo.getInstance().getOrCreate();
	}

	/** The server's children of an element, all kinds. */
	public static List<ReportElementTO> children(final Long parentId) throws Exception {
		return Arrays.asList(services().reportService().projectsApi().getChildren(USER, parentId, null));
	}

	/** The server's children of an element that are of the given class. */
	public static <T> List<T> children(final Long parentId, final Class<T> type) throws Exception {
		return children(parentId).stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
	}

	/** The project at a dotted path from the root, e.g. "Main.Sub1", or null. */
	public static ProjectTO project(final String path) throws Exception {
		ProjectTO project = null;
		for (final String name : path.split("\\.")) {
			final ReportElementTO[] candidates = project == null
					? services().reportService().projectsApi().getRootChildren(USER)
					: services().reportService().projectsApi().getChildren(USER, project.getId(),
							ReportElementKind.PROJECT);
			project = Arrays.stream(candidates).map(ProjectTO.class::cast).filter(p -> name.equals(p.getName()))
					.findFirst().orElse(null);
			if (project == null) {
				return null;
			}
		}
		return project;
	}

	/** The report of that name in the project, or null. */
	public static ReportTO report(final Long projectId, final String name) throws Exception {
		return children(projectId, ReportTO.class).stream().filter(r -> name.equals(r.getName())).findFirst()
				.orElse(null);
	}

	/** The server's id of the first test in the first group of the run's report in "Main". */
	public static Long serverTest(final Run run) throws Exception {
		final Long report = report(1L, run.name).getId();
		return children(children(report, GroupTO.class).get(0).getId(), TestTO.class).get(0).getId();
	}

	/** The first test in the first group of a local report XML. */
	public static TestXml xmlTest(final ReportXml xml) {
		return (TestXml) xml.getGroups().get(0).getGroupOrTestCase().get(0);
	}

	/** The list mapped element by element. */
	public static <T, R> List<R> map(final List<T> list, final Function<T, R> mapper) {
		return list.stream().map(mapper).collect(Collectors.toList());
	}

	/** The single element of the list. */
	public static <T> T only(final List<T> list) {
		assertEquals(1, list.size(), list::toString);
		return list.get(0);
	}

	/** What the calls logged: the plug-in's and the stand-in servers' log lines. */
	public static String stderr(final Executable calls) {
		final PrintStream err = System.err;
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setErr(new PrintStream(out, true, StandardCharsets.UTF_8));
		try {
			calls.execute();
		} catch (final Throwable e) {
			throw new AssertionError(e);
		} finally {
			System.setErr(err);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	/** The local report XML. */
	public static ReportXml readXml(final Path storage, final String name) throws IOException {
		try (InputStream is = Files.newInputStream(storage.resolve(name).resolve(name + ".xml"))) {
			return new ReportXmlReader(is).readReportXml();
		}
	}

	/** The local report JSON. */
	public static LocalReportJson readJson(final Path storage, final String name) throws IOException {
		return LocalReportJson.deserialize(storage.resolve(name).resolve(name + ".json").toFile());
	}

	/**
	 * One test run as the host drives it: {@link #Run} starts the report, the methods add to it, {@link #close}
	 * ends it.
	 */
	public static final class Run {

		public final ReportServiceMultiTarget target = new ReportServiceMultiTarget();
		public final ReportServiceSuiteMultiTarget suite;
		public final String name = unique("Report");
		public final Path logDir;

		/** Starts a report of the suite, with its log folder in dir. */
		public Run(final Path dir, final TestSuiteType suiteType) throws IOException {
			logDir = Files.createDirectories(dir.resolve("logs-" + name));
			Files.writeString(logDir.resolve("index.html"), "report log");
			final IReportServiceSuiteTarget report = target.getNewReport();
			suite = (ReportServiceSuiteMultiTarget) report;
			suite.initReport(suiteType, name, logDir.toString(), new Date());
		}

		/** A new, initialized group. */
		public ReportServiceGroupMultiTarget group(final String groupName) {
			final ReportServiceGroupMultiTarget group = suite.addGroup(false);
			group.initGroup(groupName, groupName, groupName + " description", new Date());
			return group;
		}

		/** A new, initialized test in the group. */
		public ReportServiceTestMultiTarget test(final ReportServiceGroupMultiTarget group, final String testName) {
			final ReportServiceTestMultiTarget test = group.addTest();
			test.initTest(testCase(testName), testName + "-id", new Date());
			return test;
		}

		/** Closes the test with a log file. */
		public void close(final ReportServiceTestMultiTarget test) throws IOException {
			test.closeTest("00:00:01.000", new Date(), file("test.log", "test log").toString());
		}

		/** A file in the log folder. */
		public Path file(final String fileName, final String content) throws IOException {
			return Files.writeString(logDir.resolve(fileName), content);
		}

		/** Disposes the report and the target, as the host does at the end of a run. */
		public void close() {
			suite.dispose(logDir.toString(), true);
			target.dispose();
		}
	}
}
