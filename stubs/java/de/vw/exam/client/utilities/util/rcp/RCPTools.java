// Stand-in for the client's RCP utilities: attaches a part's help context to its form.
package de.vw.exam.client.utilities.util.rcp;

import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * Workbench helpers.
 */
public final class RCPTools {

	private static final String HELP_PREFIX = "de.vw.exam.client.assistance.help.";

	private RCPTools() {
		// utility class
	}

	/**
	 * Sets the help context "de.vw.exam.client.assistance.help.&lt;part's simple class name&gt;" on the form.
	 */
	public static void setExamHelp(final IWorkbench workbench, final ScrolledForm form, final IWorkbenchPart part) {
		workbench.getHelpSystem().setHelp(form, HELP_PREFIX + part.getClass().getSimpleName());
	}
}
