// Stand-in for the report service's transfer objects: a subtest holding free label/value items.
package de.vw.exam.reportservice.common.to;

import java.util.ArrayList;
import java.util.List;

/**
 * A subtest holding label/value items.
 */
public class FreeSubtestTO extends SubtestTO {
	private List<SubtestItemTO> items = new ArrayList<>();

	/** @return the live, never null item list */
	public List<SubtestItemTO> getItems() { return items; }
	public void setItems(final List<SubtestItemTO> items) { this.items = items == null ? new ArrayList<>() : items; }
}
