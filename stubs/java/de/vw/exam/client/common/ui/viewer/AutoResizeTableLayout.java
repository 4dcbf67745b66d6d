// Stand-in for the client's common UI: a table layout that follows the table's width.
package de.vw.exam.client.common.ui.viewer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Spreads the table's client width over the columns that have {@link ColumnWeightData}, by weight, at every resize
 * of the table; the column data are matched to the columns in the order they were added.
 */
public class AutoResizeTableLayout extends TableLayout {

	private final Table table;
	private final List<ColumnLayoutData> columnData = new ArrayList<>();

	public AutoResizeTableLayout(final Table table) {
		this.table = table;
		table.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(final ControlEvent e) {
				resize();
			}
		});
	}

	@Override
	public void addColumnData(final ColumnLayoutData data) {
		super.addColumnData(data);
		columnData.add(data);
	}

	private void resize() {
		final TableColumn[] columns = table.getColumns();
		final int count = Math.min(columns.length, columnData.size());
		int width = table.getClientArea().width;
		int weights = 0;
		for (int i = 0; i < count; i++) {
			if (columnData.get(i) instanceof ColumnWeightData) {
				weights += ((ColumnWeightData) columnData.get(i)).weight;
			} else {
				width -= columns[i].getWidth();
			}
		}
		if (width <= 0 || weights <= 0) {
			return;
		}
		for (int i = 0; i < count; i++) {
			if (columnData.get(i) instanceof ColumnWeightData) {
				final ColumnWeightData data = (ColumnWeightData) columnData.get(i);
				columns[i].setWidth(Math.max(data.minimumWidth, width * data.weight / weights));
			}
		}
	}
}
