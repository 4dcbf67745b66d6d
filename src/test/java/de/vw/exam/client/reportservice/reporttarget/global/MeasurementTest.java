/*
 * Exercises measurement reporting through the test target into both the server and the local
 * report XML. It covers signal-data measurements built from value arrays, recorded measurement
 * files, placeholders, measure views with cursors, legends and signal systems, and measurement
 * metadata. The measure helper drives one fixed scenario that the first test runs twice: once
 * under settings checked on the server, and once under settings whose local XML is still on disk
 * after closing. The remaining tests feed bad input and check that each problem is logged to
 * stderr rather than thrown, and that the valid data still arrives.
 */
package de.vw.exam.client.reportservice.reporttarget.global;

import static de.vw.exam.client.reportservice.reporttarget.TestSupport.children;
import static de.vw.exam.client.reportservice.reporttarget.TestSupport.map;
import static de.vw.exam.client.reportservice.reporttarget.TestSupport.only;
import static de.vw.exam.client.reportservice.reporttarget.TestSupport.readXml;
import static de.vw.exam.client.reportservice.reporttarget.TestSupport.serverTest;
import static de.vw.exam.client.reportservice.reporttarget.TestSupport.settings;
import static de.vw.exam.client.reportservice.reporttarget.TestSupport.stderr;
import static de.vw.exam.client.reportservice.reporttarget.TestSupport.suite;
import static de.vw.exam.client.reportservice.reporttarget.TestSupport.xmlTest;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.micronova.mdf.api.Channel;
import de.micronova.mdf.api.MdfReader;
import de.vw.exam.client.reportservice.reporttarget.TestSupport.Run;
import de.vw.exam.reportservice.common.basetypes.MeasurementType;
import de.vw.exam.reportservice.common.basetypes.MeasureviewMode;
import de.vw.exam.reportservice.common.reportxml.model.MeasurementTypeXmlEnum;
import de.vw.exam.reportservice.common.reportxml.model.MeasurementXml;
import de.vw.exam.reportservice.common.reportxml.model.MeasureviewModeXmlEnum;
import de.vw.exam.reportservice.common.reportxml.model.MeasureviewXml;
import de.vw.exam.reportservice.common.reportxml.model.MetadataCategoryXml;
import de.vw.exam.reportservice.common.reportxml.model.SignalSystemXml;
import de.vw.exam.reportservice.common.reportxml.model.SignalXml;
import de.vw.exam.reportservice.common.to.FileTO;
import de.vw.exam.reportservice.common.to.MVMeasureviewCTO;
import de.vw.exam.reportservice.common.to.MVSignalSystemTO;
import de.vw.exam.reportservice.common.to.MeasurementTO;
import de.vw.exam.reportservice.common.to.MetadataCategoryTO;
import de.vw.exam.reportservice.common.to.SignalTO;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MeasurementTest {

	@TempDir
	Path dir;

	@Test
	void signalDataMdfFilePlaceholderAndViewsReachServerAndLocalReport() throws Exception {
		// Under these settings the local report directory is removed at close only when no error
		// was logged. The next check uses that to prove the scenario ran cleanly.
		settings(dir, true, 1, "Main");
		final Run run = new Run(dir, suite(null));
		measure(run);
		assertFalse(Files.exists(dir.resolve(run.name)), "an error was counted");

		final Map<String, MeasurementTO> measurements = byName(children(serverTest(run), MeasurementTO.class),
				MeasurementTO::getName);
		final Long signals = measurements.get("signals").getId();
		// xAxis is not reported as a signal, yet it is still written as the first channel of the
		// uploaded content file.
		assertEquals(List.of("speed", "rpm", "torque"), map(children(signals, SignalTO.class), SignalTO::getName));
		final FileTO content = children(signals, FileTO.class).get(0);
		// The content file is opened in the upload directory named by a system property, with the
		// FileTO bucket and key as subpaths.
		try (MdfReader reader = new MdfReader(
				Path.of(System.getProperty("reportservice.standin.dir"), content.getBucketName(), content.getKey()))) {
			assertEquals(List.of("xAxis", "speed", "rpm", "torque"),
					map(reader.readChannelGroups().get(0).getChannels(), Channel::getName));
		}
		assertEquals("setup", children(signals, MetadataCategoryTO.class).get(0).getName());
		final Map<String, MVMeasureviewCTO> views = byName(children(signals, MVMeasureviewCTO.class),
				MVMeasureviewCTO::getName);
		final MVMeasureviewCTO standard = views.get("default");
		// showLegend with a blank view name and setVisibleForReport with a null one both take
		// effect on the view named "default", the same view that setMainCursor names explicitly.
		assertTrue(standard.isShowLegend() && standard.isShowInReport() && standard.getMainCursor().isCursorEnabled());
		final MVMeasureviewCTO zoom = views.get("zoom");
		// setSystemsMode with 3 on the zoom view is read back as SEPARATE.
		assertEquals(MeasureviewMode.SEPARATE, zoom.getMode());
		// setAllSignalState "no" switched off every signal in zoom, and only rpm was switched back
		// on, so the first system's first signal stays off. The "off" argument disables the trace
		// cursor.
		assertFalse(zoom.getTraceCursor().isCursorEnabled() || zoom.getSignalSystems().get(0).getSignals().get(0)
				.isEnabled());
		// rpm was moved into the new system "right". It keeps its enabled state there, and the
		// system takes the range -5 to 12.5 parsed from strings.
		final MVSignalSystemTO right = zoom.getSignalSystems().get(1);
		assertEquals(List.of("right", -5.0, 12.5, "rpm", true), List.of(right.getName(), right.getRangeMin(),
				right.getRangeMax(), right.getSignals().get(0).getSignal().getName(), right.getSignals().get(0)
						.isEnabled()));
		final Long recorded = measurements.get("recorded").getId();
		// Signals of the recorded file carry the group they were listed under in the file, which
		// yields the name/group pairs.
		assertEquals(List.of("volt/battery", "rpm/engine"),
				map(children(recorded, SignalTO.class), s -> s.getName() + "/" + s.getGroupName()));
		assertEquals(1, children(recorded, FileTO.class).size());
		// The file's header becomes one top category whose children are header and history. The
		// description and property lines turn into the comment and bench items.
		final List<MetadataCategoryTO> header = children(recorded, MetadataCategoryTO.class).get(0).getChildren();
		assertEquals(List.of("header", "history"), map(header, MetadataCategoryTO::getName));
		assertEquals(List.of("comment=recorded", "bench=HIL-1"),
				map(header.get(0).getItems(), i -> i.getLabel() + "=" + i.getValue()));
		// A placeholder has no content, and its metadata, added without a category, lands in
		// "(default)".
		assertEquals(MeasurementType.PLACEHOLDER, measurements.get("later").getMeasurementType());
		assertNull(measurements.get("later").getContent());
		final MetadataCategoryTO laterMeta = only(children(measurements.get("later").getId(), MetadataCategoryTO.class));
		assertEquals(List.of("(default)", "Bench", "HIL-1"), List.of(laterMeta.getName(),
				only(laterMeta.getItems()).getLabel(), only(laterMeta.getItems()).getValue()));

		// Second pass of the same scenario, under settings whose local XML is still readable after
		// the run has been closed.
		settings(dir, true, 0, null);
		final Run local = new Run(dir, suite(null));
		measure(local);
		final Map<String, MeasurementXml> xml = byName(xmlTest(readXml(dir, local.name)).getMeasurements(), MeasurementXml::getName);
		for (final String name : List.of("signals", "recorded")) {
			// Each file reference of a measurement with content must point at a file present in
			// the local report directory.
			assertTrue(Files.exists(dir.resolve(local.name).resolve(xml.get(name).getFileRef().getFileKey())));
		}
		final MeasurementXml signalsXml = xml.get("signals");
		assertEquals(List.of("speed", "rpm", "torque"), map(signalsXml.getSignals(), SignalXml::getLabel));
		assertEquals("setup", signalsXml.getMetadata().get(0).getCategory());
		final MeasureviewXml standardXml = signalsXml.getMeasureviews().get(0);
		assertTrue(standardXml.getShowLegend() && standardXml.getShowInReport());
		// In the XML, cursors refer to signals by label rather than by id.
		assertEquals("speed", standardXml.getMainCursor().getSignalRef().getLabel());
		final MeasureviewXml zoomXml = signalsXml.getMeasureviews().get(1);
		assertEquals(MeasureviewModeXmlEnum.SEPARATE, zoomXml.getMeasureviewMode());
		assertEquals("rpm", zoomXml.getTraceCursor().getSignalRef().getLabel());
		final SignalSystemXml rightXml = zoomXml.getSignalSystems().get(1);
		assertEquals(List.of("right", -5.0, 12.5, "rpm", true), List.of(rightXml.getSystem(), rightXml.getRangeMin(),
				rightXml.getRangeMax(), rightXml.getSignalviews().get(0).getSignalRef().getLabel(),
				rightXml.getSignalviews().get(0).getEnable()));
		assertEquals(List.of("volt/battery", "rpm/engine"),
				map(xml.get("recorded").getSignals(), s -> s.getLabel() + "/" + s.getGroupName()));
		// The recorded file's default view gets the yAxis system plus one system per file group,
		// each holding its signal enabled.
		final List<SignalSystemXml> groups = xml.get("recorded").getMeasureviews().get(0).getSignalSystems();
		assertEquals(List.of("yAxis", "battery", "engine"), map(groups, SignalSystemXml::getSystem));
		assertTrue(only(groups.get(1).getSignalviews()).getEnable() && only(groups.get(2).getSignalviews()).getEnable());
		final List<MetadataCategoryXml> headerXml = xml.get("recorded").getMetadata().get(0).getMetadata();
		assertEquals(List.of("header", "history"), map(headerXml, MetadataCategoryXml::getCategory));
		assertEquals(List.of("comment=recorded", "bench=HIL-1"),
				map(headerXml.get(0).getMetadataItem(), i -> i.getLabel() + "=" + i.getValue()));
		assertEquals(MeasurementTypeXmlEnum.PLACEHOLDER, xml.get("later").getType());
		assertNull(xml.get("later").getFileRef());
		final MetadataCategoryXml laterXml = only(xml.get("later").getMetadata());
		assertEquals(List.of("(default)", "HIL-1"), List.of(laterXml.getCategory(),
				only(laterXml.getMetadataItem()).getValue()));
	}

	@Test
	void placeholderRefusesViews() throws Exception {
		final Run run = run();
		final ReportServiceTestMultiTarget test = run.test(run.group("placeholder"), "waiting");
		test.appendPlaceholderMeasurement("later.xml", "recorded later");
		// Both the view creation and the legend call on the placeholder are logged and ignored, so
		// the server stores the placeholder with no views.
		final String log = stderr(() -> {
			test.addMeasureView("later.xml", "zoom");
			test.showLegend("later", null);
		});
		assertTrue(log.contains("Placeholder Measurement cannot have views"));
		run.close(test);
		run.close();

		final MeasurementTO later = children(serverTest(run), MeasurementTO.class).get(0);
		assertEquals(MeasurementType.PLACEHOLDER, later.getMeasurementType());
		assertTrue(children(later.getId(), MVMeasureviewCTO.class).isEmpty());
	}

	@Test
	void signalMovesToNewSystemAndRangeNeedsNumbers() throws Exception {
		final Run run = run();
		final ReportServiceTestMultiTarget test = run.test(run.group("systems"), "ranged");
		test.appendMeasureData("m", "systems");
		test.addSignalData("m", "a", "[1]");
		test.addSignalData("m", "b", "[2]");
		// Moving b into an unknown system name creates that system after the default yAxis and
		// leaves a alone in yAxis.
		test.setSignalSystem("m", null, "b", "right");
		// The maximum "many" fails to parse and is logged. The system "left" is still created,
		// keeping the minimum 0 but with no maximum.
		final String log = stderr(() -> test.setSystemRange("m", null, "left", "0", "many"));
		assertTrue(log.contains("NumberFormatException"));
		run.close(test);
		run.close();

		final MVMeasureviewCTO view = children(children(serverTest(run), MeasurementTO.class).get(0).getId(),
				MVMeasureviewCTO.class).get(0);
		assertEquals(List.of("yAxis", "right", "left"), map(view.getSignalSystems(), MVSignalSystemTO::getName));
		assertEquals(List.of("a"), map(view.getSignalSystems().get(0).getSignals(), s -> s.getSignal().getName()));
		assertEquals("b", view.getSignalSystems().get(1).getSignals().get(0).getSignal().getName());
		assertEquals(0.0, view.getSignalSystems().get(2).getRangeMin());
		assertNull(view.getSignalSystems().get(2).getRangeMax());

		// The local XML shows the same three systems, the same signal placement and the same
		// half-set range.
		final MeasureviewXml xml = xmlTest(readXml(dir, run.name)).getMeasurements().get(0).getMeasureviews().get(0);
		assertEquals(List.of("yAxis", "right", "left"), map(xml.getSignalSystems(), SignalSystemXml::getSystem));
		assertEquals(List.of("a"),
				map(xml.getSignalSystems().get(0).getSignalviews(), s -> s.getSignalRef().getLabel()));
		assertEquals("b", xml.getSignalSystems().get(1).getSignalviews().get(0).getSignalRef().getLabel());
		assertEquals(0.0, xml.getSignalSystems().get(2).getRangeMin());
		assertNull(xml.getSignalSystems().get(2).getRangeMax());
	}

	@Test
	void unknownMeasurementOrSignalIsReportedNotThrown() throws Exception {
		final Run run = run();
		final ReportServiceTestMultiTarget test = run.test(run.group("unknown"), "missing");
		test.appendMeasureData("m", "known");
		test.addSignalData("m", "a", "[1]");
		// An unknown identifier, with or without ".xml", only logs a message, and the call returns
		// normally.
		assertTrue(stderr(() -> test.addSignalData("nope.xml", "a", "[1]")).contains("identifier nope does not exist"));
		final String view = stderr(() -> test.setTraceCursor("nope", "zoom", "on", "1", "a"));
		// View and metadata calls on an unknown measurement each produce two distinct messages
		// about the missing identifier.
		assertTrue(view.contains("'nope' does not exist") && view.contains("nope does not exist. Please"), view);
		final String meta = stderr(() -> test.addMeasurementMetadata("nope", "label", "value"));
		assertTrue(meta.contains("'nope' does not exist") && meta.contains("nope does not exist. Please"), meta);
		final String signal = stderr(() -> test.setMainCursor("m", null, "on", "1", "ghost"));
		// Counts how often the message occurs: split with limit -1 keeps trailing empty strings,
		// so two occurrences give three parts, and 3 - 1 = 2.
		assertEquals(2, signal.split("] Signal with name ghost does not exist", -1).length - 1, signal);
		run.close(test);
		run.close();

		// Because errors were logged, the local report directory is kept after close.
		assertTrue(Files.exists(dir.resolve(run.name)));
		final List<MeasurementTO> measurements = children(serverTest(run), MeasurementTO.class);
		assertEquals(1, measurements.size());
		// On the server the failed main cursor is absent. The XML, by contrast, keeps a main
		// cursor element that has no signal reference.
		assertNull(children(measurements.get(0).getId(), MVMeasureviewCTO.class).get(0).getMainCursor());
		final List<MeasurementXml> xml = xmlTest(readXml(dir, run.name)).getMeasurements();
		assertEquals(1, xml.size());
		assertNull(xml.get(0).getMeasureviews().get(0).getMainCursor().getSignalRef());
	}

	@Test
	void missingOrUnreadableMdfFileIsReported() throws Exception {
		final Run run = run();
		final ReportServiceTestMultiTarget test = run.test(run.group("files"), "recorded");
		test.appendMeasureData("rec.xml", "still open");
		test.addSignalData("rec.xml", "a", "[1]");
		final String missing = stderr(() -> assertFalse(
				test.appendMeasurement("rec.xml", dir.resolve("gone.mf4").toString(), "gone", "MDF4", true).get()));
		assertTrue(missing.contains("gone.mf4 does not exist"), missing);
		// A text file with an .mf4 name that holds no measurement cannot be read and is reported.
		final Path text = run.file("text.mf4", "no measurement");
		assertTrue(stderr(() -> test.appendMeasurement("text", text.toString(), "text", "MDF4", false))
				.contains("Could not create Measurement"));
		run.close(test);
		run.close();

		// Neither failed file produces a measurement. The still open signal-data measurement rec
		// keeps its signal a in both targets.
		final List<MeasurementTO> measurements = children(serverTest(run), MeasurementTO.class);
		assertEquals(List.of("rec"), map(measurements, MeasurementTO::getName));
		assertEquals(List.of("a"), map(children(measurements.get(0).getId(), SignalTO.class), SignalTO::getName));
		final List<MeasurementXml> xml = xmlTest(readXml(dir, run.name)).getMeasurements();
		assertEquals(1, xml.size());
		assertEquals("a", xml.get(0).getSignals().get(0).getLabel());
	}

	/**
	 * Shared setup for the error tests: applies settings under which both the server and the local
	 * XML are checked, then starts a fresh run.
	 */
	private Run run() throws Exception {
		settings(dir, true, 1, "Main");
		return new Run(dir, suite(null));
	}

	private void measure(final Run run) throws Exception {
		// Writes the recorded file as tab-separated text. Its description, property, history,
		// group and signal lines reappear in the assertions as the comment item, the bench item,
		// the history category, the group names, and the volt and rpm signals.
		final Path mdf = Files.writeString(dir.resolve("recorded.mf4"),
				"MDF-STANDIN/1 plain text measurement, not an MDF4 file\ndescription\trecorded\nproperty\tbench\tHIL-1\n"
						+ "history\tlogged\trecorder\tvendor\t2.0\ttester\ngroup\tbattery\nsignal\tvolt\t12.0,12.5\n"
						+ "group\tengine\nsignal\trpm\t800.0\n");
		final ReportServiceGroupMultiTarget group = run.group("measurements");
		final ReportServiceTestMultiTarget test = run.test(group, "measured");
		test.appendMeasureData("signals.xml", "signal data");
		test.addSignalData("signals.xml", "xAxis", "[0.0, 0.5]");
		test.addSignalData("signals.xml", "speed", "[1.0, 2.0]");
		// rpm is added under "signals" without the suffix and still joins the signals.xml
		// measurement.
		test.addSignalData("signals", "rpm", "[3.0, 4.0]");
		test.addSignalData("signals.xml", "torque", "[5.0, 6.0]");
		// The added view "zoom" sits after the default view, which is why zoom is at index 1 in
		// the XML.
		test.addMeasureView("signals.xml", "zoom");
		test.showLegend("signals.xml", " ");
		test.setVisibleForReport("signals.xml", null);
		test.setMainCursor("signals.xml", "default", "on", "0.5", "speed");
		test.setSystemsMode("signals.xml", "zoom", 3);
		test.setTraceCursor("signals.xml", "zoom", "off", "1", "rpm");
		test.setAllSignalState("signals.xml", "zoom", "no");
		// rpm is switched on before it is moved to "right", and the assertions show that state
		// carried into the new system.
		test.setSignalState("signals.xml", "zoom", "rpm", "yes");
		test.setSignalSystem("signals.xml", "zoom", "rpm", "right");
		test.setSystemRange("signals.xml", "zoom", "right", "-5", "12.5");
		test.addMeasurementMetadata("signals.xml", "bench", "HIL-1", "setup");
		test.appendMeasurement("recorded.xml", mdf.toString(), "recorded file", "MDF4", false);
		test.appendPlaceholderMeasurement("later.xml", "recorded later");
		test.addMeasurementMetadata("later.xml", "Bench", "HIL-1");
		run.close(test);
		group.closeGroup("00:00:01.000");
		run.close();
	}

	/**
	 * Indexes a list by name. Collectors.toMap throws IllegalStateException on a duplicate name,
	 * so every name in the list must be unique.
	 */
	private static <T> Map<String, T> byName(final List<T> list, final Function<T, String> name) {
		return list.stream().collect(Collectors.toMap(name, t -> t));
	}
}
