/*
 * Checks that cursors stored on the server point at the server's own SignalTO ids. This holds for
 * signal-data measurements built from value arrays and for a measurement loaded from an MDF4 file.
 * The first part reads the server while the test is still open. The second part reads it after
 * closing the test and the run, then checks the order of measurements and the file measurement's
 * cursor.
 */
package de.vw.exam.client.reportservice.reporttarget.direct;

import static de.vw.exam.client.reportservice.reporttarget.TestSupport.children;
import static de.vw.exam.client.reportservice.reporttarget.TestSupport.serverTest;
import static de.vw.exam.client.reportservice.reporttarget.TestSupport.settings;
import static de.vw.exam.client.reportservice.reporttarget.TestSupport.suite;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.micronova.mdf.api.DMeasure;
import de.micronova.mdf.api.Signal;
import de.vw.exam.client.reportservice.reporttarget.TestSupport.Run;
import de.vw.exam.client.reportservice.reporttarget.global.ReportServiceGroupMultiTarget;
import de.vw.exam.client.reportservice.reporttarget.global.ReportServiceTestMultiTarget;
import de.vw.exam.reportservice.common.to.MVMeasureviewCTO;
import de.vw.exam.reportservice.common.to.MeasurementTO;
import de.vw.exam.reportservice.common.to.SignalTO;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MeasureviewCursorTest {

	@TempDir
	Path dir;

	@Test
	void cursorSignalIdsAreTheServers() throws Exception {
		settings(dir, false, 1, "Main");
		final Run run = new Run(dir, suite(null));
		final ReportServiceGroupMultiTarget group = run.group("cursors");
		final ReportServiceTestMultiTarget test = run.test(group, "cursors");
		test.appendMeasureData("data.xml", "first");
		test.addSignalData("data.xml", "a", "[1]");
		test.addSignalData("data.xml", "b", "[2]");
		// A null view name puts the main cursor on the first view. The trace cursor set on "zoom"
		// is read back from the second view, which is why the assertions use indices 0 and 1.
		test.setMainCursor("data.xml", null, "on", "1.5", "b");
		test.setTraceCursor("data.xml", "zoom", "off", "2", "a");
		// The server is read below before the test closes. So the first measurement, with its
		// signals and views, must already be stored at this point, after a second measurement with
		// the same identifier has been started.
		test.appendMeasureData("data.xml", "second");

		final Long testId = serverTest(run);
		final MeasurementTO first = children(testId, MeasurementTO.class).get(0);
		// Maps each signal name to its server id so the cursor ids can be compared against it.
		final Map<String, Long> signals = children(first.getId(), SignalTO.class).stream()
				.collect(Collectors.toMap(SignalTO::getName, SignalTO::getId));
		final List<MVMeasureviewCTO> views = children(first.getId(), MVMeasureviewCTO.class);
		assertEquals(signals.get("b"), views.get(0).getMainCursor().getSignalId());
		assertEquals(signals.get("a"), views.get(1).getTraceCursor().getSignalId());

		final Path mdf = dir.resolve("file.mf4");
		final DMeasure measure = new DMeasure();
		measure.addSignal(new Signal("volt", new double[] {1}));
		try (OutputStream os = Files.newOutputStream(mdf)) {
			measure.convertToMDF(os);
		}
		test.appendMeasurement("file", mdf.toString(), "file", "MDF4", false);
		test.setMainCursor("file", null, "on", "0", "volt");
		run.close(test);
		run.close();

		final List<MeasurementTO> measurements = children(testId, MeasurementTO.class);
		// Measurement names drop the ".xml" suffix, so both data.xml measurements read "data". The
		// second one is expected after "file", even though it was appended before it.
		assertEquals(List.of("data", "file", "data"),
				measurements.stream().map(MeasurementTO::getName).collect(Collectors.toList()));
		final Long file = measurements.get(1).getId();
		// The file measurement's main cursor must hold the server id of its own first signal,
		// volt, not an id from the earlier measurements.
		assertEquals(children(file, SignalTO.class).get(0).getId(),
				children(file, MVMeasureviewCTO.class).get(0).getMainCursor().getSignalId());
	}
}
