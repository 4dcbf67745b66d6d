/*
 * End-to-end checks that the multi target delivers one test run to the report service and, where
 * the settings keep a local copy, to matching local XML. Each test builds a run through the Run
 * helper, adds report-, test- and subtest-level data, and then reads entities back by parent id
 * through children. Local XML is read after saveData and before the run closes, because closing
 * removes the local report directory. The uploaded helper returns the text content of an uploaded
 * file.
 */
package de.vw.exam.client.reportservice.reporttarget.global;

import static de.vw.exam.client.reportservice.reporttarget.TestSupport.children;
import static de.vw.exam.client.reportservice.reporttarget.TestSupport.only;
import static de.vw.exam.client.reportservice.reporttarget.TestSupport.project;
import static de.vw.exam.client.reportservice.reporttarget.TestSupport.readJson;
import static de.vw.exam.client.reportservice.reporttarget.TestSupport.readXml;
import static de.vw.exam.client.reportservice.reporttarget.TestSupport.report;
import static de.vw.exam.client.reportservice.reporttarget.TestSupport.settings;
import static de.vw.exam.client.reportservice.reporttarget.TestSupport.suite;
import static de.vw.exam.client.reportservice.reporttarget.TestSupport.xmlTest;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import de.vw.exam.client.reportservice.reporttarget.TestSupport;
import de.vw.exam.client.reportservice.reporttarget.TestSupport.Run;
import de.vw.exam.reportservice.common.basetypes.JobState;
import de.vw.exam.reportservice.common.basetypes.ValuationEnum;
import de.vw.exam.reportservice.common.reportxml.model.AttachmentXml;
import de.vw.exam.reportservice.common.reportxml.model.GroupXml;
import de.vw.exam.reportservice.common.reportxml.model.MetadataCategoryXml;
import de.vw.exam.reportservice.common.reportxml.model.ReportXml;
import de.vw.exam.reportservice.common.reportxml.model.SubtestTypeXmlEnum;
import de.vw.exam.reportservice.common.reportxml.model.SubtestXml;
import de.vw.exam.reportservice.common.reportxml.model.TeachdataItemXml;
import de.vw.exam.reportservice.common.reportxml.model.TestXml;
import de.vw.exam.reportservice.common.reportxml.model.ValuationXmlEnum;
import de.vw.exam.reportservice.common.to.AttachmentWithFileTO;
import de.vw.exam.reportservice.common.to.ErrorTO;
import de.vw.exam.reportservice.common.to.FileTO;
import de.vw.exam.reportservice.common.to.GroupTO;
import de.vw.exam.reportservice.common.to.MetadataCategoryTO;
import de.vw.exam.reportservice.common.to.ModelMessageTO;
import de.vw.exam.reportservice.common.to.ReportTO;
import de.vw.exam.reportservice.common.to.StatisticdataTO;
import de.vw.exam.reportservice.common.to.SubtestTO;
import de.vw.exam.reportservice.common.to.TeachdataTO;
import de.vw.exam.reportservice.common.to.TestTO;
import de.vw.exam.reportservice.common.to.ValueSubtestTO;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReportServiceMultiTargetTest {

	@TempDir
	Path dir;

	@Test
	void reportsATestRunToTheReportService() throws Exception {
		// A unique project path, so that the report lookup below finds this run's report alone.
		final String path = "Main." + TestSupport.unique("J1");
		settings(dir, false, 0, null);
		final Run run = new Run(dir, suite(path));
		run.suite.addMetaDataItem("Bench", "HIL-1", "(default)");
		run.suite.addModelMessage("Model", "loaded", "INFO", new Date());
		run.suite.addStatisticDataItem("Executed", "1");
		final ReportServiceGroupMultiTarget group = run.group("G");
		final ReportServiceTestMultiTarget test = run.test(group, "T");
		test.createSubtest("S", "PASSED", new Date(), "main", "FREE_SUBTEST");
		// A subtest item labelled "actual-value:" makes the server store the subtest as a value
		// subtest carrying that actual value.
		test.addSubTestItem("actual-value:", "12 V", "main");
		test.addError("E", "went wrong", new Date());
		test.addMetaDataItem("Rig", "R1", "Env");
		test.setTestComment("fine");
		run.close(test);
		group.closeGroup("00:00:01.000");
		run.close();

		final ReportTO report = only(children(project(path).getId(), ReportTO.class));
		assertEquals(run.name, report.getName());
		assertEquals(JobState.FINISHED, report.getState());
		// The uploaded report and test log files must hold the texts asserted here.
		assertEquals("report log", uploaded(only(children(report.getId(), FileTO.class))));
		assertEquals(List.of("Bench=HIL-1"), items(report.getId(), "(default)"));
		assertEquals("loaded", only(children(report.getId(), ModelMessageTO.class)).getDescription());
		assertEquals("1", only(children(report.getId(), StatisticdataTO.class)).getValue());
		// Walks from report to group to test, using only at each level because one of each was
		// created.
		final TestTO testTO = only(children(only(children(report.getId(), GroupTO.class)).getId(), TestTO.class));
		assertEquals(ValuationEnum.PASSED, testTO.getValuation());
		assertNotNull(testTO.getEndtime());
		assertEquals("fine", testTO.getTestComment());
		assertEquals("went wrong", only(children(testTO.getId(), ErrorTO.class)).getDescription());
		assertEquals(List.of("Rig=R1"), items(testTO.getId(), "Env"));
		assertEquals("12 V", ((ValueSubtestTO) only(children(testTO.getId(), SubtestTO.class))).getActualValue());
		assertEquals("test log", uploaded(only(children(testTO.getId(), FileTO.class))));
	}

	@Test
	void keepsTheSameReportLocallyAsXml() throws Exception {
		settings(dir, true, 1, "Main");
		final Run run = new Run(dir, suite(null));
		run.suite.addModelMessage("Model", "loaded", "PASSED", new Date());
		run.suite.addStatisticDataItem("Executed", "1");
		// Metadata without a category ends up in the "(default)" category. It also appears in the
		// JSON metadata as Bench=HIL-1.
		run.suite.addMetaDataItem("Bench", "HIL-1");
		final ReportServiceGroupMultiTarget group = run.group("G");
		final ReportServiceTestMultiTarget test = run.test(group, "T");
		test.addMetaDataItem("Rig", "R1");
		test.createSubtest("S", "FAILED", new Date(), "main", "FREE_SUBTEST");
		test.addSubTestItem("comment:", "looked at", "main");
		test.addError("E", "went wrong", new Date());
		run.close(test);
		group.closeGroup("00:00:05.000");
		// saveData writes the local XML while the run is still open, and that is the point at
		// which it is read.
		run.suite.saveData();
		final ReportXml xml = readXml(dir, run.name);

		assertEquals(run.name, xml.getName());
		assertEquals("loaded", only(xml.getModelMessages()).getDescription());
		assertEquals("1", only(xml.getStatisticdata()).getValue());
		assertEquals("HIL-1", only(category(xml.getMetadata()).getMetadataItem()).getValue());
		assertEquals(List.of("Bench=HIL-1"), readJson(dir, run.name).getMetadata().stream()
				.map(m -> m.getKey() + "=" + m.getValue()).collect(Collectors.toList()));
		final GroupXml groupXml = only(xml.getGroups());
		// The FAILED subtest makes both the test and its group FAILED.
		assertEquals(ValuationXmlEnum.FAILED, groupXml.getFinalValuation());
		assertEquals("PT1S", groupXml.getDuration());
		final TestXml testXml = (TestXml) only(groupXml.getGroupOrTestCase());
		assertEquals(ValuationXmlEnum.FAILED, testXml.getFinalValuation());
		assertEquals("went wrong", only(testXml.getErrors()).getDescription());
		assertEquals("R1", only(category(testXml.getMetadata()).getMetadataItem()).getValue());
		final SubtestXml subtest = only(testXml.getSubtests());
		// The subtest was created as FREE_SUBTEST, but because its item is labelled "comment:" it
		// is written as COMMENT_SUBTEST.
		assertEquals(SubtestTypeXmlEnum.COMMENT_SUBTEST, subtest.getType());
		assertEquals("looked at", only(subtest.getSubtestItems()).getValue());
		assertEquals("test log", Files.readString(dir.resolve(run.name).resolve(testXml.getLogFile().getFileKey())));

		// Closing a run without errors removes the local directory and leaves the server report
		// FINISHED.
		run.close();
		assertFalse(Files.exists(dir.resolve(run.name)));
		assertEquals(JobState.FINISHED, report(1L, run.name).getState());
	}

	@Test
	void attachesFilesInBothTargets() throws Exception {
		settings(dir, true, 1, "Main");
		final Run run = new Run(dir, suite(null));
		final String file = Files.writeString(dir.resolve("data.txt"), "attached data").toString();
		// The same file is attached at report, test and subtest level. Each level must show it
		// once on the server and once in the XML with the same file key.
		run.suite.appendAttachment(file, "of the report", false, "u1");
		final ReportServiceTestMultiTarget test = run.test(run.group("G"), "T");
		test.appendAttachment(file, "of the test", false, "u1");
		test.createSubtest("S", "PASSED", new Date(), "main", "FREE_SUBTEST");
		test.appendSubTestAttachment(file, "of the subtest", false, "main", "u1");
		run.close(test);
		run.suite.saveData();
		// The XML is read before close removes the local report directory.
		final ReportXml xml = readXml(dir, run.name);
		run.close();

		final ReportTO report = report(1L, run.name);
		assertEquals(JobState.FINISHED, report.getState());
		assertAttached(report.getId(), xml.getAttachments());
		final TestXml testXml = xmlTest(xml);
		final TestTO testTO = only(children(only(children(report.getId(), GroupTO.class)).getId(), TestTO.class));
		assertAttached(testTO.getId(), testXml.getAttachments());
		assertAttached(only(children(testTO.getId(), SubtestTO.class)).getId(),
				testXml.getSubtests().get(0).getAttachments());
	}

	@Test
	void reportsTeachDataAsTextOrFile() throws Exception {
		settings(dir, true, 1, "Main");
		final Run run = new Run(dir, suite(null));
		final Path file = Files.writeString(dir.resolve("teach.txt"), "taught file");
		// Text teach data is uploaded as a file holding the text, including the non-ASCII µ. The
		// file variant uploads the named file's content.
		run.suite.teachData("tu", "text", 2, "Wert = 4,2 µV", false, false);
		run.suite.teachData("tu", "file", 3, file.toString(), true, false);
		run.suite.saveData();
		final List<TeachdataItemXml> xml = readXml(dir, run.name).getTeachdataItems();
		run.close();

		final ReportTO report = report(1L, run.name);
		assertEquals(JobState.FINISHED, report.getState());
		final List<TeachdataTO> teachdata = children(report.getId(), TeachdataTO.class);
		assertEquals(List.of("Wert = 4,2 µV", "taught file"),
				List.of(uploaded(teachdata.get(0).getFile()), uploaded(teachdata.get(1).getFile())));
		assertEquals(2, xml.size());
		// Server and XML entries correspond in order: identifier, test name, call stack 2 + i
		// (first 2, then 3), and file key.
		for (int i = 0; i < 2; i++) {
			assertEquals(List.of(teachdata.get(i).getIdentifier(), "tu", 2 + i, teachdata.get(i).getFile().getKey()),
					List.of(xml.get(i).getIdentifier(), xml.get(i).getTest(), xml.get(i).getCallstack(),
							xml.get(i).getFileRef().getFileKey()));
		}
	}

	@Test
	void appendsTestCasesInBothTargets() throws Exception {
		settings(dir, true, 1, "Main");
		final Run run = new Run(dir, suite(null));
		final ReportServiceTestMultiTarget test = run.test(run.group("G"), "T");
		// The metadata array holds a label, a value and an array of categories; here it yields
		// Bench=A1 in Env.
		test.addTestCase("Added", "added test", "failed", "TC-9", "from elsewhere", new Date(),
				new Object[][] {{"Bench", "A1", new Object[] {"Env"}}});
		run.close(test);
		run.suite.saveData();
		final GroupXml groupXml = readXml(dir, run.name).getGroups().get(0);
		run.close();

		final ReportTO report = report(1L, run.name);
		assertEquals(JobState.FINISHED, report.getState());
		final List<TestTO> tests = children(only(children(report.getId(), GroupTO.class)).getId(), TestTO.class);
		final TestTO added = tests.get(1);
		assertEquals(List.of("T", "Added"), tests.stream().map(TestTO::getName).collect(Collectors.toList()));
		// Appended after "T", the added test gets ordinal 1, and its lowercase "failed" maps to
		// FAILED.
		assertEquals(1, added.getOrdinal());
		assertEquals(ValuationEnum.FAILED, added.getValuation());
		assertNotNull(added.getEndtime());
		assertEquals("from elsewhere", added.getTestComment());
		assertEquals(List.of("Bench=A1"), items(added.getId(), "Env"));
		final FileTO log = only(children(added.getId(), FileTO.class));
		// Having no log of its own, the appended test gets an uploaded log with a fixed text, and
		// the XML reuses that log's key.
		assertEquals("No logfile available for appended Test", uploaded(log));

		final TestXml addedXml = (TestXml) groupXml.getGroupOrTestCase().get(1);
		assertEquals("Added", addedXml.getName());
		assertEquals(ValuationXmlEnum.FAILED, addedXml.getFinalValuation());
		assertEquals("from elsewhere", addedXml.getTestComment());
		final MetadataCategoryXml category = only(addedXml.getMetadata());
		assertEquals("Env", category.getCategory());
		assertEquals("A1", only(category.getMetadataItem()).getValue());
		assertEquals(log.getKey(), addedXml.getLogFile().getFileKey());
	}

	/**
	 * Checks one level's attachment: it is named after the file, its content is uploaded
	 * unchanged, and the XML reference uses the server file key.
	 */
	private static void assertAttached(final Long parentId, final List<AttachmentXml> xml) throws Exception {
		final AttachmentWithFileTO attachment = only(children(parentId, AttachmentWithFileTO.class));
		assertEquals("data.txt", attachment.getName());
		assertEquals("attached data", uploaded(attachment.getFile()));
		assertEquals(attachment.getFile().getKey(), only(xml).getFileRef().getFileKey());
	}

	/**
	 * Picks the "(default)" category. If it is missing, orElseThrow fails the test with
	 * NoSuchElementException.
	 */
	private static MetadataCategoryXml category(final List<MetadataCategoryXml> metadata) {
		return metadata.stream().filter(c -> "(default)".equals(c.getCategory())).findFirst().orElseThrow();
	}

	/**
	 * Formats the items of the first category with the given name as label=value, in server order.
	 * A missing category throws.
	 */
	private static List<String> items(final Long elementId, final String category) throws Exception {
		return children(elementId, MetadataCategoryTO.class).stream().filter(c -> category.equals(c.getName()))
				.findFirst().orElseThrow().getItems().stream().map(i -> i.getLabel() + "=" + i.getValue())
				.collect(Collectors.toList());
	}

	/**
	 * Reads uploaded content from the directory named by a system property, joined with the file's
	 * bucket and key.
	 */
	private static String uploaded(final FileTO file) throws Exception {
		return Files.readString(Path.of(System.getProperty("reportservice.standin.dir"), file.getBucketName(),
				file.getKey()));
	}
}
