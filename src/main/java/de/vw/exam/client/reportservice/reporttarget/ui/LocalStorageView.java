/*
 * Eclipse view hosting the local storage screen. createPartControl builds a scrolled form, wraps
 * it in a managed form and lets LocalStorageBlock fill it with the list and the details. It then
 * adds a help button and a help binding. refresh delegates to the block, and
 * DeleteLocalReportCommand calls it after removing reports.
 */
package de.vw.exam.client.reportservice.reporttarget.ui;

import de.vw.exam.client.common.ui.commands.DisplayHelpAction;
import de.vw.exam.client.utilities.util.rcp.RCPTools;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.part.ViewPart;

public class LocalStorageView extends ViewPart {
	/**
	 * Creates the form widgets and is disposed together with the view.
	 */
	private FormToolkit toolkit;
	private LocalStorageBlock block;

	@Override
	public void createPartControl(final Composite parent) {
		toolkit = new FormToolkit(parent.getDisplay());
		final ScrolledForm sform = toolkit.createScrolledForm(parent);
		sform.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		final IManagedForm mform = new ManagedForm(toolkit, sform);
		sform.setText("Local Storage");
		mform.getToolkit().decorateFormHeading(sform.getForm());
		block = new LocalStorageBlock(this);
		block.createContent(mform);
		// The help id is the fixed prefix plus the simple class name, so renaming this class
		// changes the help id that is looked up.
		addHelpActionToToolBarManager(sform, this.getClass());
		// Runs after both the block's refresh action and the help action have been added, so the
		// form toolbar shows them.
		sform.updateToolBar();
		RCPTools.setExamHelp(getSite().getWorkbenchWindow().getWorkbench(), sform, this);
	}

	/**
	 * Works only after createPartControl has run, because block is null before that.
	 */
	public void refresh() {
		block.refresh();
	}

	@Override
	public void dispose() {
		if (toolkit != null) {
			toolkit.dispose();
		}
		super.dispose();
	}

	@Override
	public void setFocus() {
		// no action
	}

	private static void addHelpActionToToolBarManager(final ScrolledForm form, final Class<?> helpContext) {
		final String helpContextId = helpContext.getSimpleName();
		final IAction action = new DisplayHelpAction("de.vw.exam.client.assistance.help." + helpContextId);
		form.getToolBarManager().add(action);
	}
}
