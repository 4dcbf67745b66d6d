/*
 * Tests of groups, tests and subtests in the multi-target report, checked on two sides: the
 * objects the service stores and the local XML. Each test builds groups and tests through Run,
 * fills them, then closes the test and later the run. Where the XML is asserted, suite.saveData()
 * and readXml come before run.close(). Under the same settings, the suite test shows that close
 * deletes the local folder when there are no direct errors. The private helpers create subtests
 * from label/value pairs, fetch the tests of a report's single group, and pick a metadata category
 * by name.
 */
package de.vw.exam.client.reportservice.reporttarget.global;

import static de.vw.exam.client.reportservice.reporttarget.TestSupport.children;
import static de.vw.exam.client.reportservice.reporttarget.TestSupport.map;
import static de.vw.exam.client.reportservice.reporttarget.TestSupport.only;
import static de.vw.exam.client.reportservice.reporttarget.TestSupport.readXml;
import static de.vw.exam.client.reportservice.reporttarget.TestSupport.report;
import static de.vw.exam.client.reportservice.reporttarget.TestSupport.settings;
import static de.vw.exam.client.reportservice.reporttarget.TestSupport.suite;
import static de.vw.exam.client.reportservice.reporttarget.TestSupport.testCase;
import static de.vw.exam.client.reportservice.reporttarget.TestSupport.xmlTest;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.vw.exam.client.reportservice.reporttarget.TestSupport.Run;
import de.vw.exam.reportservice.common.basetypes.ValuationEnum;
import de.vw.exam.reportservice.common.reportxml.model.GroupXml;
import de.vw.exam.reportservice.common.reportxml.model.MetadataCategoryXml;
import de.vw.exam.reportservice.common.reportxml.model.MetadataItemXml;
import de.vw.exam.reportservice.common.reportxml.model.ReportXml;
import de.vw.exam.reportservice.common.reportxml.model.SubtestXml;
import de.vw.exam.reportservice.common.reportxml.model.TestXml;
import de.vw.exam.reportservice.common.reportxml.model.ValuationXmlEnum;
import de.vw.exam.reportservice.common.to.AttachmentWithFileTO;
import de.vw.exam.reportservice.common.to.EvaluationSubtestTO;
import de.vw.exam.reportservice.common.to.FreeSubtestTO;
import de.vw.exam.reportservice.common.to.GroupTO;
import de.vw.exam.reportservice.common.to.MetadataCategoryTO;
import de.vw.exam.reportservice.common.to.MetadataItemTO;
import de.vw.exam.reportservice.common.to.ReportTO;
import de.vw.exam.reportservice.common.to.SubtestTO;
import de.vw.exam.reportservice.common.to.TestTO;
import de.vw.exam.shared.common.executionfile.model.TestCaseType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReportServiceTestMultiTargetTest {

	@TempDir
	Path dir;

	@Test
	void groupsAndTestsGetTheirOrdinalsAlsoWhenRepeated() throws Exception {
		settings(dir, true, 1, "Main");
		final Run run = new Run(dir, suite(null));
		final ReportServiceGroupMultiTarget group = run.group("G");
		final ReportServiceTestMultiTarget test = run.test(group, "T");
		run.close(test);
		final ReportServiceTestMultiTarget admin = group.addAdminTest();
		final TestCaseType adminCase = testCase("A");
		// This type string is what makes the test an admin test, shown below as isAdminTest and as
		// ADMIN_TEST in the XML.
		adminCase.setType("administrativeCase");
		admin.initTest(adminCase, "A-id", new Date());
		run.close(admin);
		// The repeat is closed in the same group after the admin test, so it gets ordinal 2, not
		// 1.
		final ReportServiceTestMultiTarget repeatedTest = test.repeatTest();
		repeatedTest.initTest(testCase("T"), "T-id", new Date());
		run.close(repeatedTest);
		final ReportServiceGroupMultiTarget repeatedGroup = group.repeatGroup();
		// The repeated group gets ordinal 1, and its test starts again at 0.
		repeatedGroup.initGroup("G", "G", "again", new Date());
		run.close(run.test(repeatedGroup, "T"));
		// The XML is saved and read before run.close() deletes the local folder.
		run.suite.saveData();
		final ReportXml xml = readXml(dir, run.name);
		run.close();

		final List<GroupTO> groups = children(report(1L, run.name).getId(), GroupTO.class);
		assertEquals(List.of("G#0", "G#1"), map(groups, g -> g.getName() + "#" + g.getOrdinal()));
		final Function<TestTO, String> ordinal = t -> t.getName() + "#" + t.getOrdinal()
				+ (t.isAdminTest() ? " admin" : "");
		// The expected order is first test, admin test, then repeat: "T#0", "A#1 admin", "T#2".
		assertEquals(List.of("T#0", "A#1 admin", "T#2"), map(children(groups.get(0).getId(), TestTO.class), ordinal));
		assertEquals(List.of("T#0"), map(children(groups.get(1).getId(), TestTO.class), ordinal));

		assertEquals(List.of("G", "G"), map(xml.getGroups(), GroupXml::getName));
		// The XML keeps the same order and marks each entry's type.
		assertEquals(List.of("T TEST", "A ADMIN_TEST", "T TEST"), map(xml.getGroups().get(0).getGroupOrTestCase(),
				t -> ((TestXml) t).getName() + " " + ((TestXml) t).getType()));
		assertEquals(1, xml.getGroups().get(1).getGroupOrTestCase().size());
	}

	@Test
	void subtestsGetTheKindTheirItemsGive() throws Exception {
		settings(dir, true, 1, "Main");
		final Run run = new Run(dir, suite(null));
		final ReportServiceTestMultiTarget test = run.test(run.group("G"), "T");
		// A single "comment:" item turns a TABLE_SUBTEST into a comment subtest.
		subtest(test, "comment", "TABLE_SUBTEST", "comment:", "looked at");
		// A single "actual-value:" item gives a value subtest.
		subtest(test, "value", "FREE_SUBTEST", "actual-value:", "12 V");
		// These five labels in this order give an evaluation subtest.
		subtest(test, "evaluation", "FREE_SUBTEST", "label:", "U", "actual-value:", "12", "rated-value:", "11..13",
				"dimension:", "V", "comment:", "ok");
		// Replacing "comment:" with "remark:" breaks the evaluation pattern, so this one stays a
		// free subtest.
		subtest(test, "four labels", "FREE_SUBTEST", "label:", "U", "actual-value:", "12", "rated-value:", "11..13",
				"dimension:", "V", "remark:", "ok");
		subtest(test, "table", "TABLE_SUBTEST", "a", "1", "b", "2");
		subtest(test, "free", "FREE_SUBTEST", "a", "1");
		// This item names a subtest that was never created; it is not counted among the items
		// checked below.
		test.addSubTestItem("orphan", "without subtest", "other thread");
		run.close(test);
		run.close();

		final List<SubtestTO> subtests = children(only(tests(run.name)).getId(), SubtestTO.class);
		assertEquals(List.of("CommentSubtestTO", "ValueSubtestTO", "EvaluationSubtestTO", "FreeSubtestTO",
				"TableSubtestTO", "FreeSubtestTO"), map(subtests, s -> s.getClass().getSimpleName()));
		final EvaluationSubtestTO evaluation = (EvaluationSubtestTO) subtests.get(2);
		assertEquals(List.of("U", "12", "11..13", "V", "ok"), List.of(evaluation.getLabel(),
				evaluation.getActualValue(), evaluation.getRatedValue(), evaluation.getDimension(),
				evaluation.getComment()));
		assertEquals("a", only(((FreeSubtestTO) subtests.get(5)).getItems()).getLabel());

		final List<SubtestXml> xml = xmlTest(readXml(dir, run.name))
				.getSubtests();
		assertEquals(List.of("COMMENT_SUBTEST", "VALUE_SUBTEST", "EVALUATION_SUBTEST", "FREE_SUBTEST", "TABLE_SUBTEST",
				"FREE_SUBTEST"), map(xml, s -> s.getType().name()));
		// The item counts are 1+1+5+5+2+1 = 15, so the orphan item was not added anywhere.
		assertEquals(15, xml.stream().mapToInt(s -> s.getSubtestItems().size()).sum());
		// Nothing in this run leaves the report with a state.
		assertNull(report(1L, run.name).getState());
	}

	@Test
	void testValuationRisesThroughSubtestsButIsSetAsGiven() throws Exception {
		settings(dir, true, 1, "Main");
		final Run run = new Run(dir, suite(null));
		final ReportServiceGroupMultiTarget group = run.group("G");
		final ReportServiceTestMultiTarget rising = run.test(group, "rising");
		rising.createSubtest("passed", "PASSED", new Date(), "main", "FREE_SUBTEST");
		// Both subtests use the key "main", so the later setSubTestValuation changes "lowered"
		// from FAILED to INFO.
		rising.createSubtest("lowered", "FAILED", new Date(), "main", "FREE_SUBTEST");
		// The subtest drops to INFO, but the test keeps the FAILED it already reached.
		rising.setSubTestValuation("info", "main");
		run.close(rising);
		final ReportServiceTestMultiTarget set = run.test(group, "set");
		set.createSubtest("error", "ERROR", new Date(), "main", "FREE_SUBTEST");
		// This is lower case and below the subtest's ERROR, yet the test ends PASSED.
		set.setTestValuation("passed");
		run.close(set);
		final ReportServiceGroupMultiTarget inner = group.addGroup();
		inner.initGroup("inner", "inner", "nested", new Date());
		final ReportServiceTestMultiTarget innerTest = run.test(inner, "inner test");
		// The inner group takes ERROR from its test, and the outer group takes it from the inner
		// group.
		innerTest.setTestValuation("ERROR");
		run.close(innerTest);
		inner.closeGroup("00:00:00.000");
		group.closeGroup("00:00:00.000");
		run.suite.saveData();
		final GroupXml groupXml = readXml(dir, run.name).getGroups().get(0);
		run.close();

		final List<TestTO> tests = tests(run.name);
		// The tests come out as FAILED for rising and PASSED for set.
		assertEquals(List.of(ValuationEnum.FAILED, ValuationEnum.PASSED), map(tests, TestTO::getValuation));
		assertEquals(List.of(ValuationEnum.PASSED, ValuationEnum.INFO),
				map(children(tests.get(0).getId(), SubtestTO.class), SubtestTO::getValuation));

		final List<Object> members = groupXml.getGroupOrTestCase();
		assertEquals(List.of(ValuationXmlEnum.FAILED, ValuationXmlEnum.PASSED),
				map(members.subList(0, 2), t -> ((TestXml) t).getFinalValuation()));
		assertEquals(ValuationXmlEnum.ERROR, ((GroupXml) members.get(2)).getFinalValuation());
		assertEquals(ValuationXmlEnum.ERROR, groupXml.getFinalValuation());
		assertEquals("PT3S", groupXml.getDuration());
	}

	@Test
	void testMetadataIsAddedOrOverwrittenInItsCategoryPath() throws Exception {
		settings(dir, true, 1, "Main");
		final Run run = new Run(dir, suite(null));
		final ReportServiceTestMultiTarget test = run.test(run.group("G"), "T");
		test.addMetaDataItem("Rig", "R1", "Env");
		// addMetaDataItem keeps both Rig values.
		test.addMetaDataItem("Rig", "R2", "Env");
		test.overwriteMetaDataItem("Bench", "B1", "Env", "HW");
		// overwriteMetaDataItem on the Env/HW path leaves only B2.
		test.overwriteMetaDataItem("Bench", "B2", "Env", "HW");
		// An empty category puts the item under "(default)".
		test.addMetaDataItem("Note", "n", "");
		run.close(test);
		run.suite.saveData();
		final TestXml xml = xmlTest(readXml(dir, run.name));
		run.close();

		final List<MetadataCategoryTO> categories = children(only(tests(run.name)).getId(), MetadataCategoryTO.class);
		final Function<MetadataItemTO, String> item = i -> i.getLabel() + "=" + i.getValue();
		final Function<MetadataCategoryTO, String> name = MetadataCategoryTO::getName;
		final MetadataCategoryTO env = category(categories, name, "Env");
		assertEquals(List.of("Rig=R1", "Rig=R2"), map(env.getItems(), item));
		assertEquals(List.of("Bench=B2"), map(category(env.getChildren(), name, "HW").getItems(), item));
		assertEquals(List.of("Note=n"), map(category(categories, name, "(default)").getItems(), item));

		final Function<MetadataItemXml, String> xmlItem = i -> i.getLabel() + "=" + i.getValue();
		final Function<MetadataCategoryXml, String> xmlName = MetadataCategoryXml::getCategory;
		final MetadataCategoryXml envXml = category(xml.getMetadata(), xmlName, "Env");
		assertEquals(List.of("Rig=R1", "Rig=R2"), map(envXml.getMetadataItem(), xmlItem));
		assertEquals(List.of("Bench=B2"), map(category(envXml.getMetadata(), xmlName, "HW").getMetadataItem(), xmlItem));
		assertEquals(List.of("Note=n"), map(category(xml.getMetadata(), xmlName, "(default)").getMetadataItem(), xmlItem));
	}

	@Test
	void missingFileOrFolderAsAttachmentIsReportedNotThrown() throws Exception {
		settings(dir, true, 1, "Main");
		final Run run = new Run(dir, suite(null));
		final String missing = dir.resolve("missing.txt").toString();
		// The suite, test and subtest levels each get one bad path here.
		run.suite.appendAttachment(missing, "gone", true, "u");
		final ReportServiceTestMultiTarget test = run.test(run.group("G"), "T");
		test.appendAttachment(dir.toString(), "a folder", true, "u");
		test.createSubtest("S", "PASSED", new Date(), "main", "FREE_SUBTEST");
		test.appendSubTestAttachment(missing, "gone", true, "main", "u");
		run.close(test);
		run.close();

		final ReportTO report = report(1L, run.name);
		// The report state stays null, so these are not treated as errors that keep the report
		// open.
		assertNull(report.getState());
		final TestTO testTO = only(tests(run.name));
		for (final Long parent : List.of(report.getId(), testTO.getId(),
				only(children(testTO.getId(), SubtestTO.class)).getId())) {
			// No attachment is stored at the report, the test or the subtest.
			assertTrue(children(parent, AttachmentWithFileTO.class).isEmpty());
		}
		final ReportXml xml = readXml(dir, run.name);
		final TestXml testXml = xmlTest(xml);
		// The XML also has no attachments at any of the three levels.
		assertEquals(0, xml.getAttachments().size() + testXml.getAttachments().size()
				+ testXml.getSubtests().get(0).getAttachments().size());
	}

	@Test
	void subtestAttachmentIsKeptUntilItsSubtestWasSent() throws Exception {
		// False as the second settings argument here, unlike the other tests in this class.
		settings(dir, false, 1, "Main");
		final Run run = new Run(dir, suite(null));
		final ReportServiceGroupMultiTarget group = run.group("G");
		final ReportServiceTestMultiTarget first = run.test(group, "first");
		first.createSubtest("S", "PASSED", new Date(), "main", "FREE_SUBTEST");
		first.appendSubTestAttachment(run.file("data.txt", "attached data").toString(), "att", true, "main", "u");
		final Path copy;
		// At this point the run folder holds only the copied attachment, so it is the single
		// listed file.
		try (Stream<Path> files = Files.list(dir.resolve(run.name))) {
			copy = only(files.collect(Collectors.toList()));
		}

		// Closing another test must leave the first test's copy in place.
		run.close(run.test(group, "second"));
		assertTrue(Files.exists(copy));
		run.close(first);
		// Closing the owning test removes the copy.
		assertFalse(Files.exists(copy));
		run.close();

		final Long subtestId = only(children(tests(run.name).get(0).getId(), SubtestTO.class)).getId();
		final AttachmentWithFileTO attachment = only(children(subtestId, AttachmentWithFileTO.class));
		// The uploaded content is read back from the directory named by this system property, then
		// the bucket name, then the key.
		assertEquals("attached data", Files.readString(Path.of(System.getProperty("reportservice.standin.dir"),
				attachment.getFile().getBucketName(), attachment.getFile().getKey())));
	}

	@Test
	void malformedMetadataRowsOfAnAppendedTestCaseAreReportedAndSkipped() throws Exception {
		settings(dir, true, 1, "Main");
		final Run run = new Run(dir, suite(null));
		final ReportServiceTestMultiTarget test = run.test(run.group("G"), "T");
		test.addTestCase("Added", "added test", "PASSED", "TC-9", "comment", new Date(), new Object[][] {
				{"Bench", "A1", new Object[] {"Env"}}, {"short"}, {"Rig", 5, new Object[] {"Env"}}});
		run.close(test);
		run.close();

		// The added test case follows T in the same group, at index 1.
		final TestTO added = tests(run.name).get(1);
		assertEquals(ValuationEnum.PASSED, added.getValuation());
		final MetadataCategoryTO env = only(children(added.getId(), MetadataCategoryTO.class));
		assertEquals(List.of("Env", "Bench=A1"), List.of(env.getName(),
				only(env.getItems()).getLabel() + "=" + only(env.getItems()).getValue()));

		final TestXml addedXml = (TestXml) readXml(dir, run.name).getGroups().get(0).getGroupOrTestCase().get(1);
		final MetadataCategoryXml envXml = only(addedXml.getMetadata());
		assertEquals(List.of("Env", "Bench=A1"), List.of(envXml.getCategory(),
				only(envXml.getMetadataItem()).getLabel() + "=" + only(envXml.getMetadataItem()).getValue()));
	}

	/**
	 * items holds label/value pairs; an odd count would fail with an index error at items[i + 1].
	 */
	private static void subtest(final ReportServiceTestMultiTarget test, final String name, final String type,
			final String... items) {
		test.createSubtest(name, "PASSED", new Date(), "main", type);
		for (int i = 0; i < items.length; i += 2) {
			test.addSubTestItem(items[i], items[i + 1], "main");
		}
	}

	/**
	 * Looks up the report below project 1 and returns the tests of its single group.
	 */
	private static List<TestTO> tests(final String reportName) throws Exception {
		return children(only(children(report(1L, reportName).getId(), GroupTO.class)).getId(), TestTO.class);
	}

	private static <T> T category(final List<T> categories, final Function<T, String> name, final String wanted) {
		// Returns the first category whose name matches; it throws NoSuchElementException if none
		// does.
		return categories.stream().filter(c -> wanted.equals(name.apply(c))).findFirst().orElseThrow();
	}
}
