/*
 * Refresh action for the local storage view; running it makes the block scan the storage directory
 * again and reload the table.
 */
package de.vw.exam.client.reportservice.reporttarget.ui;

import de.vw.exam.client.utilities.util.image.ImageConstants;
import de.vw.exam.client.utilities.util.image.ImageHelper;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class RefreshLocalStorageAction extends Action implements ActionFactory.IWorkbenchAction {

	private final LocalStorageBlock block;

	public RefreshLocalStorageAction(final LocalStorageBlock block) {
		super("Refresh", ImageHelper.getImageDescriptor(ImageConstants.REFRESH));
		setId("foo");
		// Binding to the workbench's standard refresh command lets that command's key binding run
		// this action once it is set as the REFRESH handler.
		setActionDefinitionId("org.eclipse.ui.file.refresh");
		this.block = block;
	}

	@Override
	public void run() {
		block.refresh();
	}

	/**
	 * Nothing to release, since the action holds only a reference to the block.
	 */
	@Override
	public void dispose() {
		// no action
	}
}
