/*
 * Shows the report chosen in the local storage master list. The top section holds read-only name,
 * start date, valuation and project path fields, and below it is a sortable key/value metadata
 * table. The managed form calls initialize, then createContents to build the widgets, and later
 * selectionChanged, which stores the chosen report in a field and calls refresh to copy its values
 * into the widgets. Nothing can be edited, so the dirty, stale, commit and form-input hooks always
 * report that there is nothing to save or load.
 */
package de.vw.exam.client.reportservice.reporttarget.ui;

import de.vw.exam.client.common.ui.viewer.AutoResizeTableLayout;
import de.vw.exam.client.common.ui.viewer.TableColumnSorter;
import de.vw.exam.client.reportservice.reporttarget.localreport.LocalReportJson;
import de.vw.exam.client.reportservice.reporttarget.localreport.MetadataJson;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class LocalReportDetailsPage implements IDetailsPage {

    /**
     * Set in initialize; createContents reads its toolkit, so initialize must have run before
     * createContents.
     */
    private IManagedForm managedForm;
    private Text nameText;
    private Text dateText;
    private Text valuationText;
    private Text pathText;
    private TableViewer metadataViewer;
    /**
     * The report now shown, or null; when it is null, refresh clears every field and the table.
     */
    private LocalReportJson localReport = null;

    @Override
    public void initialize(final IManagedForm form) {
        this.managedForm = form;
    }

    @Override
    public void createContents(final Composite parent) {
        parent.setLayout(new GridLayout());
        parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        final FormToolkit toolkit = managedForm.getToolkit();

        // The false grab flag keeps the general section at its natural height, while the metadata
        // section below, which passes true, takes the remaining vertical space.
        final Composite generalDataClient = createSection(toolkit, parent, "Local Report General", "Details for the selected Report", false);
        createGeneralData(toolkit, generalDataClient);

        final Composite metadataClient = createSection(toolkit, parent, "Local Report Metadata", "Metadata for the selected Report", true);
        createMetadataViewer(toolkit, metadataClient);
    }

    /**
     * Builds a titled section with a description line and returns its inner client composite, to
     * which callers add their controls; grab decides whether the section stretches vertically.
     */
    private static Composite createSection(final FormToolkit toolkit, final Composite parent, final String title, final String description, final boolean grab) {
        final Section section = toolkit.createSection(parent, Section.DESCRIPTION | Section.TITLE_BAR);
        section.setText(title);
        section.setDescription(description);
        section.setLayout(new GridLayout());
        section.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, grab));

        final Composite client = toolkit.createComposite(section, SWT.NONE);
        client.setLayout(new GridLayout());
        client.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Lets the toolkit draw borders around the flat text controls that are later added to this
        // client.
        toolkit.paintBordersFor(client);
        section.setClient(client);

        return client;
    }

    private void createGeneralData(final FormToolkit toolkit, final Composite parent) {
        final Composite client = toolkit.createComposite(parent, SWT.NONE);
        // Two columns, so each label and its text field form one row.
        client.setLayout(new GridLayout(2, false));
        client.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        final Label nameLabel = toolkit.createLabel(client, "Name: ");
        nameLabel.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
        // READ_ONLY lets the user select and copy the text but not change it.
        nameText = toolkit.createText(client, null, SWT.READ_ONLY);
        nameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        final Label dateLabel = toolkit.createLabel(client, "Start date: ");
        dateLabel.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
        dateText = toolkit.createText(client, null, SWT.READ_ONLY);
        dateText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        final Label valuationLabel = toolkit.createLabel(client, "Valuation: ");
        valuationLabel.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
        valuationText = toolkit.createText(client, null, SWT.READ_ONLY);
        valuationText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        final Label pathLabel = toolkit.createLabel(client, "Path: ");
        pathLabel.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
        pathText = toolkit.createText(client, null, SWT.READ_ONLY);
        pathText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    }

    private void createMetadataViewer(final FormToolkit toolkit, final Composite parent) {
        final Composite client = toolkit.createComposite(parent, SWT.NONE);
        client.setLayout(new GridLayout());
        client.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Without SWT.MULTI only one metadata row can be selected, and FULL_SELECTION highlights
        // the whole row.
        metadataViewer = new TableViewer(client, SWT.FULL_SELECTION);
        final Table table = metadataViewer.getTable();
        final GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        table.setLayoutData(gd);
        final AutoResizeTableLayout layout = new AutoResizeTableLayout(table);
        table.setLayout(layout);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        // ArrayContentProvider accepts an array or a collection, so refresh can pass either
        // getMetadata() or an empty Object array.
        metadataViewer.setContentProvider(ArrayContentProvider.getInstance());
        metadataViewer.setLabelProvider(new MetadataLabelProvider());

        final TableColumn labelColumn = new TableColumn(table, SWT.LEFT);
        // Both columns are given the same weight, so they are meant to share the table width
        // equally.
        layout.addColumnData(new ColumnWeightData(200));
        labelColumn.setText("Label");
        // Clicking the Label header sorts rows by key with String.compareTo, which is case
        // sensitive, so "Zeta" sorts before "alpha".
        new TableColumnSorter(metadataViewer, labelColumn, true) {
            @Override
            public int doCompare(final Viewer tableViewer, final Object e1, final Object e2) {
                return ((MetadataJson) e1).getKey().compareTo(((MetadataJson) e2).getKey());
            }
        };
        final TableColumn valueColumn = new TableColumn(table, SWT.LEFT);
        layout.addColumnData(new ColumnWeightData(200));
        valueColumn.setText("Value");
        // The Value header sorts the same way on the value text.
        new TableColumnSorter(metadataViewer, valueColumn, true) {
            @Override
            public int doCompare(final Viewer tableViewer, final Object e1, final Object e2) {
                return ((MetadataJson) e1).getValue().compareTo(((MetadataJson) e2).getValue());
            }
        };
    }

    @Override
    public void refresh() {
        // Each getter result that is null is shown as an empty string, so a report with missing
        // fields still fills the page.
        if (localReport != null) {
            final String name = localReport.getName();
            nameText.setText(name == null ? "" : name);
            final ZonedDateTime date = localReport.getStartDateTime();
            // ISO_DATE_TIME prints the date, the time, the offset and, for a region zone, the zone
            // id in brackets.
            dateText.setText(date == null ? "" : DateTimeFormatter.ISO_DATE_TIME.format(date));
            final String val = localReport.getValuation();
            valuationText.setText(val == null ? "" : val);
            final List<String> proj = localReport.getProjects();
            // The project list is joined with dots, so ["A", "B", "C"] is shown as "A.B.C" in the
            // Path field.
            pathText.setText(proj == null ? "" : String.join(".", proj));
            metadataViewer.setInput(localReport.getMetadata());
        } else {
            nameText.setText("");
            dateText.setText("");
            valuationText.setText("");
            pathText.setText("");
            // An empty array clears the metadata table, which still keeps its columns.
            metadataViewer.setInput(new Object[0]);
        }
    }

    @Override
    public void selectionChanged(final IFormPart part, final ISelection selection) {
        // Only the first selected element is used, even when several rows are selected in the
        // master table. If that element is not a report, as with the placeholder row, the field
        // keeps the report shown before. A selection that is not structured clears the page.
        if (selection instanceof IStructuredSelection) {
            final IStructuredSelection s = (IStructuredSelection) selection;
            if (s.getFirstElement() instanceof LocalReportJson) {
                localReport = (LocalReportJson) s.getFirstElement();
            }
        } else {
            localReport = null;
        }
        // Runs on every selection event, even when the report has not changed.
        refresh();
    }

    @Override
    public void dispose() {
        // no action
    }

    /**
     * Always false, because the page holds no edits.
     */
    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public void commit(final boolean onSave) {
        // no action
    }

    /**
     * Returns false because the page takes its content only from the selection, never from form
     * input.
     */
    @Override
    public boolean setFormInput(final Object input) {
        return false;
    }

    @Override
    public void setFocus() {
        // no action
    }

    @Override
    public boolean isStale() {
        return false;
    }
}
