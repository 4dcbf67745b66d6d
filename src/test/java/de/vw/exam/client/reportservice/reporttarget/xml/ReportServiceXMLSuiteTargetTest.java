/*
 * Checks the local JSON and XML that a run without a project leaves in its folder. The run adds
 * suite metadata and two groups valued FAILED and PASSED, then closes. The test then compares the
 * JSON with the XML for name, start time, valuation, project path and metadata. It finally checks
 * that the trust service's hash for the JSON file key equals the SHA-256 of the XML file.
 */
package de.vw.exam.client.reportservice.reporttarget.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.vw.exam.client.reportservice.api.trustservice.GetHashesRequestTO;
import de.vw.exam.client.reportservice.reporttarget.TestSupport;
import de.vw.exam.client.reportservice.reporttarget.TestSupport.Run;
import de.vw.exam.client.reportservice.reporttarget.global.ReportServiceGroupMultiTarget;
import de.vw.exam.client.reportservice.reporttarget.global.ReportServiceTestMultiTarget;
import de.vw.exam.client.reportservice.reporttarget.localreport.LocalReportJson;
import de.vw.exam.reportservice.common.reportxml.model.MetadataCategoryXml;
import de.vw.exam.reportservice.common.reportxml.model.ReportXml;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReportServiceXMLSuiteTargetTest {

	@TempDir
	Path dir;

	@Test
	void jsonHoldsValuationProjectPathDefaultMetadataAndFileKey() throws Exception {
		// A count of 0 and no project name keep the local folder after close, so both files can be
		// read.
		TestSupport.settings(dir, true, 0, null);
		final Run run = new Run(dir, TestSupport.suite(null));
		run.suite.addMetaDataItem("Bench", "A", "(default)");
		// An empty category lands in "(default)", the same as naming it.
		run.suite.addMetaDataItem("Bench", "B", "");
		run.suite.overwriteMetaDataItem("Rig", "1", "(default)");
		// The second overwrite replaces the first, leaving Rig=2.
		run.suite.overwriteMetaDataItem("Rig", "2", "(default)");
		run.suite.addMetaDataItem("Site", "Lab 1", "Lab");
		// FAILED comes first and PASSED second; the JSON valuation stays FAILED, not the latest
		// value.
		for (final String valuation : List.of("FAILED", "PASSED")) {
			final ReportServiceGroupMultiTarget group = run.group(valuation);
			final ReportServiceTestMultiTarget test = run.test(group, "T");
			test.createSubtest("S", valuation, new Date(), "main", "FREE_SUBTEST");
			run.close(test);
			group.closeGroup("00:00:01.000");
		}
		run.close();

		final LocalReportJson json = TestSupport.readJson(dir, run.name);
		final ReportXml xml = TestSupport.readXml(dir, run.name);
		assertEquals(run.name, json.getName());
		assertEquals(xml.getStarttime().toInstant(), json.getStartDateTime().toInstant());
		assertEquals("FAILED", json.getValuation());
		// With no project configured, the path is the single entry "not_configured".
		assertEquals(List.of("not_configured"), json.getProjects());
		// The JSON holds only the default-category metadata, in insertion order; the Lab item is
		// not included.
		assertEquals(List.of("Bench=A", "Bench=B", "Rig=2"),
				json.getMetadata().stream().map(m -> m.getKey() + "=" + m.getValue()).collect(Collectors.toList()));
		assertEquals(List.of("(default): Bench=A, Bench=B, Rig=2", "Lab: Site=Lab 1"), xml.getMetadata().stream()
				.filter(c -> c.getCategory().matches("\\(default\\)|Lab"))
				.map(ReportServiceXMLSuiteTargetTest::toString).collect(Collectors.toList()));

		// The request built from the JSON file key returns the hash the service stored for that
		// report.
		final GetHashesRequestTO request = new GetHashesRequestTO(json.getFilekey());
		request.setRequest("gethash");
		final byte[] xmlFile = Files.readAllBytes(dir.resolve(run.name).resolve(run.name + ".xml"));
		// The expected value is the Base64 of the SHA-256 over the saved XML bytes.
		assertEquals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(xmlFile)),
				TestSupport.services().trustService().hashApi().getHash(request));
	}

	/**
	 * Formats a category as "name: label=value, ..." in item order, e.g. "Lab: Site=Lab 1".
	 */
	private static String toString(final MetadataCategoryXml category) {
		return category.getCategory() + ": " + category.getMetadataItem().stream()
				.map(i -> i.getLabel() + "=" + i.getValue()).collect(Collectors.joining(", "));
	}
}
