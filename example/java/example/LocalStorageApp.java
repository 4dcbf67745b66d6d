package example;

import de.vw.exam.client.reportservice.reporttarget.ui.DeleteLocalReportCommand;
import de.vw.exam.client.reportservice.reporttarget.ui.LocalStorageView;
import de.vw.exam.client.reportservice.reporttarget.ui.TransferLocalReportCommand;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;

/**
 * Opens the Local Storage view in a window, as the client's workbench would, with "Delete" and "Transfer to
 * ReportService" in its context menu. Runs until the window is closed; the settings are system properties (README).
 */
public final class LocalStorageApp {

	private LocalStorageApp() {
	}

	/**
	 * @param args
	 *            not used
	 * @throws PartInitException
	 *             if the view cannot be initialized
	 */
	public static void main(final String[] args) throws PartInitException {
		final Display display = new Display();
		final Shell shell = new Shell(display);
		shell.setText("Local Storage");
		shell.setLayout(new FillLayout());
		final LocalStorageView view = openView(shell);
		shell.setSize(900, 600);
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		view.dispose();
		display.dispose();
	}

	/**
	 * Creates the view in the shell, with a stand-in view site.
	 *
	 * @param shell
	 *            the window
	 * @return the view
	 * @throws PartInitException
	 *             if the view cannot be initialized
	 */
	public static LocalStorageView openView(final Shell shell) throws PartInitException {
		final LocalStorageView view = new LocalStorageView();
		final ISelectionProvider[] selectionProvider = new ISelectionProvider[1];
		view.init((IViewSite) proxy(IViewSite.class, (method, args) -> {
			switch (method.getName()) {
			case "getShell":
				return shell;
			case "getPart":
				return view;
			case "setSelectionProvider":
				selectionProvider[0] = (ISelectionProvider) args[0];
				return null;
			case "getSelectionProvider":
				return selectionProvider[0];
			case "registerContextMenu":
				addCommands((MenuManager) args[args.length - 2], (ISelectionProvider) args[args.length - 1], shell,
						view);
				return null;
			default:
				return nothing(method);
			}
		}));
		view.createPartControl(shell);
		return view;
	}

	/**
	 * The event the workbench hands a command handler: the selection, the shell and the active part.
	 *
	 * @param selection
	 *            the current selection
	 * @param shell
	 *            the active shell
	 * @param part
	 *            the active part
	 * @return the event
	 */
	public static ExecutionEvent event(final ISelection selection, final Shell shell, final IWorkbenchPart part) {
		final EvaluationContext context = new EvaluationContext(null, new Object());
		context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, selection);
		context.addVariable(ISources.ACTIVE_SHELL_NAME, shell);
		context.addVariable(ISources.ACTIVE_PART_NAME, part);
		return new ExecutionEvent(null, Collections.emptyMap(), null, context);
	}

	private static void addCommands(final MenuManager menu, final ISelectionProvider selection, final Shell shell,
			final IWorkbenchPart part) {
		menu.addMenuListener(manager -> {
			manager.appendToGroup("additions", command("Delete", new DeleteLocalReportCommand(), selection, shell, part));
			manager.appendToGroup("additions",
					command("Transfer to ReportService", new TransferLocalReportCommand(), selection, shell, part));
		});
	}

	private static Action command(final String text, final AbstractHandler handler, final ISelectionProvider selection,
			final Shell shell, final IWorkbenchPart part) {
		return new Action(text) {
			@Override
			public void run() {
				try {
					handler.execute(event(selection.getSelection(), shell, part));
				} catch (final ExecutionException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/** A proxy of the interface that answers through the handler. */
	private static Object proxy(final Class<?> type, final Answer answer) {
		return Proxy.newProxyInstance(LocalStorageApp.class.getClassLoader(), new Class<?>[] {type},
				(self, method, args) -> {
					if (method.getDeclaringClass() == Object.class) {
						return "equals".equals(method.getName()) ? self == args[0]
								: "hashCode".equals(method.getName()) ? System.identityHashCode(self) : type.getName();
					}
					return answer.answer(method, args);
				});
	}

	/** Does nothing: interfaces (action bars, workbench, help system, ...) get a proxy that does nothing either. */
	private static Object nothing(final Method method) {
		final Class<?> type = method.getReturnType();
		if (type.isInterface()) {
			return proxy(type, (m, a) -> nothing(m));
		}
		return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
	}

	/** Answers a call on a proxy. */
	private interface Answer {
		Object answer(Method method, Object[] args) throws Throwable;
	}
}
