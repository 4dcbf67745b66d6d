// Stand-in for the client's common UI: a toolbar action that opens a help context.
package de.vw.exam.client.common.ui.commands;

import de.vw.exam.client.utilities.util.log.Log;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PlatformUI;

/**
 * Shows the given help context through the workbench's help system.
 */
public class DisplayHelpAction extends Action {

	private final String contextId;

	public DisplayHelpAction(final String contextId) {
		super("Help");
		setToolTipText("Help");
		this.contextId = contextId;
	}

	/** Shows the help; without a running workbench this is logged. */
	@Override
	public void run() {
		try {
			PlatformUI.getWorkbench().getHelpSystem().displayHelp(contextId);
		} catch (final IllegalStateException e) {
			Log.logger(this).warn("Cannot show help " + contextId + ": " + e.getMessage());
		}
	}
}
