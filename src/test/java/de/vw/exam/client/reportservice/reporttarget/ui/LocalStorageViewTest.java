/*
 * SWT tests for the local storage view and its delete and transfer commands. One Display serves
 * the whole class. Each test points the settings at its storage folder, puts reports there, then
 * opens a Shell holding the view from LocalStorageApp.openView. After each test the view is
 * disposed, then the shell. Reports come either from run(), a real run that keeps its local copy,
 * or from write(), hand-made JSON plus a stub XML. Commands run on an event built from the current
 * selection; transfer waits for all jobs before the checks. Controls are found by walking the
 * shell's widget tree, not by reference.
 */
package de.vw.exam.client.reportservice.reporttarget.ui;

import static de.vw.exam.client.reportservice.reporttarget.TestSupport.report;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.vw.exam.client.reportservice.reporttarget.TestSupport;
import de.vw.exam.client.reportservice.reporttarget.localreport.LocalReportJson;
import de.vw.exam.client.reportservice.reporttarget.localreport.MetadataJson;
import de.vw.exam.reportservice.common.basetypes.JobState;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import example.LocalStorageApp;

class LocalStorageViewTest {

	/**
	 * SWT allows one Display per thread, so it is created once for the class and shared by all
	 * tests.
	 */
	private static Display display;

	@TempDir
	Path dir;

	private Path storage;
	private Shell shell;
	private LocalStorageView view;

	@BeforeAll
	static void createDisplay() {
		display = new Display();
	}

	@AfterAll
	static void disposeDisplay() {
		display.dispose();
	}

	@AfterEach
	void closeShell() {
		// Both fields are null when a test fails before open(), so the checks avoid a
		// NullPointerException in cleanup.
		if (view != null) {
			view.dispose();
		}
		if (shell != null) {
			shell.dispose();
		}
	}

	@Test
	void viewListsLocalReportOfRunWithValuationIcon() throws Exception {
		final String name = run();
		open();

		assertEquals(List.of(name), names());
		assertNotNull(table().getItem(0).getImage());
	}

	@Test
	void closingViewReleasesFontsOfItsForm() throws Exception {
		TestSupport.settings(storage(), false, 0, null);
		open();
		// No font of the form is disposed while the view is open.
		assertFalse(controls(shell).stream().map(Control::getFont).anyMatch(Font::isDisposed));

		view.dispose();
		// After view.dispose() the controls remain in the shell, but some of their fonts are
		// disposed, so the view owns them.
		assertTrue(controls(shell).stream().map(Control::getFont).anyMatch(Font::isDisposed));
	}

	@Test
	void listingSortsCompleteReportsAndSaysWhenPathIsMissing() throws Exception {
		TestSupport.settings(storage(), false, 0, null);
		write("b_report", "PASSED");
		write("a_report", "FAILED");
		write("c_no_xml", "PASSED");
		// Without its XML, c_no_xml is incomplete and is left out of the list.
		Files.delete(storage.resolve("c_no_xml").resolve("c_no_xml.xml"));
		open();
		assertEquals(List.of("a_report", "b_report"), names());

		write("a0_report", "INFO");
		view.refresh();
		// Refresh rereads the folder; "a0_report" sorts before "a_report".
		assertEquals(List.of("a0_report", "a_report", "b_report"), names());

		// The view reads the path from this property on each refresh, so a missing folder shows a
		// single placeholder row.
		System.setProperty("reportservice.localStoragePath", storage.resolve("missing").toString());
		view.refresh();
		assertEquals(List.of("<Local Storage path does not exist>"), names());

		System.clearProperty("reportservice.localStoragePath");
		view.refresh();
		// With the property cleared, the placeholder says the path is not configured.
		assertEquals(List.of("<Local Storage path is not configured>"), names());
	}

	@Test
	void detailsShowSelectedReportAndAreClearedWithoutOne() throws Exception {
		TestSupport.settings(storage(), false, 0, null);
		write("details", "FAILED", "Main", "Sub");
		open();
		select("details");

		assertEquals("details", text("Name: ").getText());
		// The start date is shown exactly as write() stored it.
		assertEquals("2024-05-06T07:08:09+02:00", text("Start date: ").getText());
		assertEquals("FAILED", text("Valuation: ").getText());
		// The project parts are joined with dots.
		assertEquals("Main.Sub", text("Path: ").getText());
		// The second table in the shell is the metadata table.
		final Table metadata = tables().get(1);
		assertEquals("bench", metadata.getItem(0).getText(0));
		assertEquals("HiL 3", metadata.getItem(0).getText(1));
		assertTrue(text("Name: ").isVisible());

		viewer().setSelection(StructuredSelection.EMPTY);
		// An empty selection hides the detail fields.
		assertFalse(text("Name: ").isVisible());
	}

	@Test
	void deleteRemovesConfirmedReportAndRereadsView() throws Exception {
		TestSupport.settings(storage(), false, 0, null);
		write("gone", "PASSED");
		write("kept", "PASSED");
		open();

		// The confirmation dialog blocks execute, so the button press has to be scheduled first.
		answer(IDialogConstants.YES_LABEL);
		new DeleteLocalReportCommand().execute(LocalStorageApp.event(select("gone"), shell, view));

		assertFalse(Files.exists(storage.resolve("gone")));
		assertEquals(List.of("kept"), names());
	}

	@Test
	void deleteKeepsReportWhenUserDeclines() throws Exception {
		TestSupport.settings(storage(), false, 0, null);
		write("kept", "PASSED");
		open();

		answer(IDialogConstants.NO_LABEL);
		new DeleteLocalReportCommand().execute(LocalStorageApp.event(select("kept"), shell, view));

		// When the user declines, the report's JSON stays and the list is unchanged.
		assertTrue(Files.exists(storage.resolve("kept").resolve("kept.json")));
		assertEquals(List.of("kept"), names());
	}

	@Test
	void transferUploadsFinalizesAndDeletesLocalCopy() throws Exception {
		final String name = run();
		final String sub = TestSupport.unique("Transfer");
		final LocalReportJson json = TestSupport.readJson(storage, name);
		json.getProjects().clear();
		json.getProjects().addAll(List.of("Main", sub));
		// The JSON is rewritten so the report targets Main.sub, not the path the run stored.
		try (OutputStream os = Files.newOutputStream(storage.resolve(name).resolve(name + ".json"))) {
			json.serialize(os);
		}
		TestSupport.settings(storage, false, 2, "Other");
		open();

		transfer(name);

		// The report is found below the rewritten path and has state FINISHED.
		assertEquals(JobState.FINISHED, report(TestSupport.project("Main." + sub).getId(), name).getState());
		assertFalse(Files.exists(storage.resolve(name)));
	}

	@Test
	void transferRefusesChangedFilesAndFallsBackToConfiguredProject() throws Exception {
		final String changed = run();
		final String unknownRoot = run();
		final String changedLog = run();
		// Appending to the XML makes it differ from what the run wrote.
		Files.writeString(storage.resolve(changed).resolve(changed + ".xml"), "<!-- changed -->",
				StandardOpenOption.APPEND);
		try (Stream<Path> files = Files.list(storage.resolve(changedLog))) {
			// The first file that is neither XML nor JSON is the run's own file, and appending
			// changes it.
			Files.writeString(files.filter(f -> !f.toString().endsWith(".xml") && !f.toString().endsWith(".json"))
					.findFirst().orElseThrow(), "changed", StandardOpenOption.APPEND);
		}
		TestSupport.settings(storage, false, 2, "Other");
		open();

		transfer(changed, unknownRoot, changedLog);

		// The changed XML is refused outright: no report is created and the local file stays.
		assertNull(report(2L, changed));
		assertTrue(Files.exists(storage.resolve(changed).resolve(changed + ".xml")));
		// The changed log file still uploads, but the report ends ABORTED and the local copy
		// stays.
		assertEquals(JobState.ABORTED, report(2L, changedLog).getState());
		assertTrue(Files.exists(storage.resolve(changedLog).resolve(changedLog + ".xml")));
		// run() stores "not_configured" as the path, so this report goes to project 2, finishes,
		// and its folder is removed.
		assertEquals(JobState.FINISHED, report(2L, unknownRoot).getState());
		assertFalse(Files.exists(storage.resolve(unknownRoot)));
	}

	/**
	 * Must run before write(), run() or any use of the storage field, since it sets that field.
	 */
	private Path storage() throws IOException {
		storage = Files.createDirectories(dir.resolve("storage"));
		return storage;
	}

	/** A local report left by a run without a target project. */
	private String run() throws IOException {
		TestSupport.settings(storage(), true, 0, null);
		final TestSupport.Run run = new TestSupport.Run(dir, TestSupport.suite(null));
		run.close();
		// The JSON must exist, or later tests would have no local report to list.
		assertTrue(Files.exists(storage.resolve(run.name).resolve(run.name + ".json")));
		return run.name;
	}

	/**
	 * Writes a minimal complete report: JSON with a fixed start date, the given projects and one
	 * "bench" metadata row, plus a stub XML.
	 */
	private void write(final String name, final String valuation, final String... projects) throws IOException {
		final Path folder = Files.createDirectories(storage.resolve(name));
		final LocalReportJson json = new LocalReportJson();
		json.setName(name);
		json.setValuation(valuation);
		json.setStartDateTime(ZonedDateTime.parse("2024-05-06T07:08:09+02:00"));
		json.getProjects().addAll(List.of(projects));
		json.getMetadata().add(new MetadataJson("bench", "HiL 3"));
		try (OutputStream os = Files.newOutputStream(folder.resolve(name + ".json"))) {
			json.serialize(os);
		}
		// Without this XML the listing would skip the report as incomplete.
		Files.writeString(folder.resolve(name + ".xml"), "<report/>");
	}

	private void open() throws Exception {
		shell = new Shell(display);
		shell.setLayout(new FillLayout());
		// The view is built before sizing and opening, so the layout covers it when the shell
		// opens.
		view = LocalStorageApp.openView(shell);
		shell.setSize(900, 600);
		shell.open();
	}

	private void transfer(final String... names) throws Exception {
		new TransferLocalReportCommand().execute(LocalStorageApp.event(select(names), shell, view));
		// Passing null waits for every job, since the transfer runs in a background Job.
		Job.getJobManager().join(null, null);
	}

	private TableViewer viewer() {
		return (TableViewer) view.getViewSite().getSelectionProvider();
	}

	private StructuredSelection select(final String... names) {
		// Matches table items by their text and selects their data objects, so the returned
		// selection holds the viewer's own elements.
		final List<Object> reports = Arrays.stream(table().getItems())
				.filter(item -> Arrays.asList(names).contains(item.getText())).map(TableItem::getData)
				.collect(Collectors.toList());
		viewer().setSelection(new StructuredSelection(reports));
		return (StructuredSelection) viewer().getSelection();
	}

	/** Presses the button of the confirmation dialog once it is open. */
	private void answer(final String button) {
		// Runs on the display timer every 200 ms until a shell has a button with the given text,
		// then presses it once.
		display.timerExec(200, new Runnable() {
			@Override
			public void run() {
				for (final Shell dialog : display.getShells()) {
					for (final Control control : controls(dialog)) {
						if (control instanceof Button && button.equals(((Button) control).getText())) {
							((Button) control).notifyListeners(SWT.Selection, null);
							// Returning here stops the retry loop.
							return;
						}
					}
				}
				// The button was not found yet, so this is scheduled again.
				display.timerExec(200, this);
			}
		});
	}

	private List<String> names() {
		return Arrays.stream(table().getItems()).map(TableItem::getText).collect(Collectors.toList());
	}

	private Table table() {
		// The report list is the first table in the widget tree.
		return tables().get(0);
	}

	private List<Table> tables() {
		return controls(shell).stream().filter(Table.class::isInstance).map(Table.class::cast)
				.collect(Collectors.toList());
	}

	/**
	 * A field is the control directly after its Label in depth-first order; a label at the end
	 * would throw an IndexOutOfBoundsException.
	 */
	private Text text(final String label) {
		final List<Control> controls = controls(shell);
		for (int i = 0; i < controls.size(); i++) {
			if (controls.get(i) instanceof Label && label.equals(((Label) controls.get(i)).getText())) {
				return (Text) controls.get(i + 1);
			}
		}
		// No label with that text was found.
		throw new AssertionError("no field " + label);
	}

	/**
	 * Collects all controls depth-first, each parent before its children, which text() and
	 * tables() depend on.
	 */
	private static List<Control> controls(final Composite parent) {
		final List<Control> all = new ArrayList<>();
		for (final Control child : parent.getChildren()) {
			all.add(child);
			if (child instanceof Composite) {
				all.addAll(controls((Composite) child));
			}
		}
		return all;
	}
}
