// Stand-in for the client's common UI: sorts a table viewer by one of its columns.
package de.vw.exam.client.common.ui.viewer;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Orders the viewer's elements by {@link #doCompare} in the current direction. When clickable, a click on the column
 * header sorts by this column ascending, a further click flips the direction.
 */
public abstract class TableColumnSorter extends ViewerComparator {

	private final TableViewer viewer;
	private final TableColumn column;
	private int direction = 1;

	/**
	 * @param clickable
	 *            whether a click on the column header sorts by it; otherwise only {@link #activate(int)} does
	 */
	public TableColumnSorter(final TableViewer viewer, final TableColumn column, final boolean clickable) {
		this.viewer = viewer;
		this.column = column;
		if (clickable) {
			column.addSelectionListener(SelectionListener
					.widgetSelectedAdapter(e -> activate(viewer.getComparator() == this ? -direction : 1)));
		}
	}

	/**
	 * Sorts the viewer by this column now.
	 *
	 * @param newDirection
	 *            1 ascending, -1 descending
	 */
	public void activate(final int newDirection) {
		direction = newDirection < 0 ? -1 : 1;
		column.getParent().setSortColumn(column);
		column.getParent().setSortDirection(direction > 0 ? SWT.UP : SWT.DOWN);
		if (viewer.getComparator() == this) {
			viewer.refresh();
		} else {
			viewer.setComparator(this);
		}
	}

	@Override
	public int compare(final Viewer v, final Object e1, final Object e2) {
		return direction * doCompare(v, e1, e2);
	}

	/**
	 * @return the ascending order of the two elements, as {@link java.util.Comparator#compare}
	 */
	public abstract int doCompare(Viewer v, Object e1, Object e2);
}
