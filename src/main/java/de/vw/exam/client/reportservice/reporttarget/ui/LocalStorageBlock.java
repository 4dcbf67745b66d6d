/*
 * Builds the master side of the local storage screen: a table of the report folders found in the
 * configured storage directory, with the details page beside it. getInput scans the subfolders of
 * that directory, keeps each one that holds both a <name>.json and a <name>.xml file, and reads
 * the JSON into a LocalReportJson. When the path is not set or does not exist, a single text row
 * explains why. A selection in the table goes to the managed form, which shows it in
 * LocalReportDetailsPage, and it also becomes the view's site selection, which the delete command
 * reads. refresh runs the scan again.
 */
package de.vw.exam.client.reportservice.reporttarget.ui;

import de.vw.exam.client.common.ui.viewer.AutoResizeTableLayout;
import de.vw.exam.client.common.ui.viewer.TableColumnSorter;
import de.vw.exam.client.reportservice.api.ReportServicePreferences;
import de.vw.exam.client.reportservice.reporttarget.localreport.LocalReportJson;
import de.vw.exam.client.utilities.util.log.Log;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.MasterDetailsBlock;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class LocalStorageBlock extends MasterDetailsBlock {

    /**
     * Used for the view site's selection provider, the context menu registration and the global
     * action bars.
     */
    private final IViewPart view;
    /**
     * Created in createMasterPart, so refresh works only after the master part has been built.
     */
    private TableViewer viewer;

    public LocalStorageBlock(final IViewPart view) {
        this.view = view;
    }

    @Override
    protected void createMasterPart(final IManagedForm managedForm, final Composite parent) {
        final FormToolkit toolkit = managedForm.getToolkit();
        final Section section = toolkit.createSection(parent, Section.DESCRIPTION | Section.TITLE_BAR);
        section.setText("Local Storage");
        section.setDescription("Shows all Reports in the Local Storage.");
        section.marginWidth = 10;
        section.marginHeight = 5;
        final Composite client = toolkit.createComposite(section, SWT.WRAP);
        client.setLayout(new GridLayout());
        section.setClient(client);
        // Adding the SectionPart to the form gives fireSelectionChanged a source part for the
        // selection events sent below.
        final SectionPart spart = new SectionPart(section);
        managedForm.addPart(spart);

        // SWT.MULTI lets the user select several reports, so the delete command can remove them
        // together.
        viewer = new TableViewer(client, SWT.MULTI | SWT.FULL_SELECTION);
        final Table table = viewer.getTable();
        final GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        table.setLayoutData(gd);
        final AutoResizeTableLayout layout = new AutoResizeTableLayout(table);
        table.setLayout(layout);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        viewer.setContentProvider(ArrayContentProvider.getInstance());

        final TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
        column.getColumn().setText("Report");
        column.setLabelProvider(new LocalStorageLabelProvider());
        // Passes each table selection to the managed form, and the DetailsPart picks the page
        // registered for the selected element's class.
        viewer.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(final SelectionChangedEvent event) {
                managedForm.fireSelectionChanged(spart, event.getSelection());
            }
        });

        final TableColumn tableColumn = column.getColumn();
        layout.addColumnData(new ColumnWeightData(200));
        // In the placeholder case the input holds only one string, so strings are compared only
        // with strings; report rows are compared by name with case-sensitive String.compareTo.
        final TableColumnSorter sorter = new TableColumnSorter(viewer, tableColumn, true) {
            @Override
            public int doCompare(final Viewer tableViewer, final Object e1, final Object e2) {
                if (e1 instanceof String) {
                    return ((String) e1).compareTo((String) e2);
                }
                return ((LocalReportJson) e1).getName().compareTo(((LocalReportJson) e2).getName());
            }
        };
        sorter.activate(1);

        hookContextMenu(viewer);
        // Makes this table the view's selection provider, which is what
        // HandlerUtil.getCurrentSelectionChecked reads in DeleteLocalReportCommand.
        view.getViewSite().setSelectionProvider(viewer);

        viewer.setInput(getInput());

        // sashForm comes from MasterDetailsBlock; HORIZONTAL places the list and the details side
        // by side.
        sashForm.setOrientation(SWT.HORIZONTAL);
    }

    private Object[] getInput() {
        final String localStorageDir = new ReportServicePreferences().getLocalStoragePath();
        // A null path, or one made only of whitespace, gives a single placeholder row instead of a
        // scan.
        if (localStorageDir == null || localStorageDir.trim().isEmpty()) return new Object[] {"<Local Storage path is not configured>"};
        final Path localStoragePath = Paths.get(localStorageDir);
        if (!Files.exists(localStoragePath)) return new Object[] {"<Local Storage path does not exist>"};

        // Only directories count as reports; plain files in the storage root are ignored.
        final DirectoryStream.Filter<Path> filter = new DirectoryStream.Filter<Path>() {
            @Override
            public boolean accept(final Path file) throws IOException {
                return Files.isDirectory(file);
            }
        };
        final List<LocalReportJson> reports = new ArrayList<>();
        // try-with-resources closes the stream. If opening it fails, the error is logged and the
        // reports gathered so far are returned, which means an empty array.
        try (DirectoryStream<Path> directoryStream = Files.newDirectoryStream(localStoragePath, filter)) {
            for (final Path path : directoryStream) {
                // The folder name is also the base name of the files, so folder "R1" must contain
                // "R1.json" and "R1.xml".
                final String reportName = path.getFileName().toString();
                final LocalReportJson metadata = readMetadata(path, reportName);
                if (metadata != null)
                    reports.add(metadata);
            }
        } catch (final IOException e) {
            Log.logger(this).error("Unable to read Local Storage contents", e);
        }
        return reports.toArray();
    }

    private LocalReportJson readMetadata(final Path directory, final String reportName) {
        final Path json = directory.resolve(reportName + ".json");
        final Path xml = directory.resolve(reportName + ".xml");
        // A folder missing either file is left out of the list without any log entry.
        if (!Files.exists(xml) || !Files.exists(json)) {
            return null;
        }
        try {
            // Only the JSON file is read; the XML file just has to exist.
            return LocalReportJson.deserialize(json.toFile());
        } catch (final IOException e) {
            Log.logger(this).warn("Could not read Report Metadata", e);
            return null;
        }
    }

    public void refresh() {
        viewer.setInput(getInput());
    }

    private void hookContextMenu(final StructuredViewer structuredViewer) {
        // setRemoveAllWhenShown rebuilds the menu each time it opens, and the "edit" and
        // "additions" separators give contributed commands such as delete the groups they can
        // anchor to.
        final MenuManager menuMgr = new MenuManager("#PopupMenu");
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            @Override
            public void menuAboutToShow(final IMenuManager manager) {
                manager.add(new Separator("edit"));
                manager.add(new Separator("additions"));
            }
        });
        final Menu menu = menuMgr.createContextMenu(structuredViewer.getControl());
        structuredViewer.getControl().setMenu(menu);
        // Registering the menu with the view site lets menu contributions declared for it appear
        // here, with this viewer as their selection provider.
        view.getSite().registerContextMenu(menuMgr, structuredViewer);
    }

    @Override
    protected void registerPages(final DetailsPart detailPart) {
        // The page is registered by class, so only LocalReportJson rows get a details page, and
        // the placeholder string rows show none.
        detailPart.registerPage(LocalReportJson.class, new LocalReportDetailsPage());
    }

    @Override
    protected void createToolBarActions(final IManagedForm managedForm) {
        // The same action is both the view's global REFRESH handler and a toolbar button, so the
        // workbench refresh command and the button both trigger a rescan.
        final RefreshLocalStorageAction action = new RefreshLocalStorageAction(this);
        view.getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.REFRESH.getId(), action);
        managedForm.getForm().getToolBarManager().add(action);
    }

}
