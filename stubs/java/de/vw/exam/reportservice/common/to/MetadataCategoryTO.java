// Stand-in for the report service's transfer objects: a metadata category.
package de.vw.exam.reportservice.common.to;

import java.util.ArrayList;
import java.util.List;

/**
 * A named metadata category holding items and child categories.
 */
public class MetadataCategoryTO extends ReportElementTO {
	private String name;
	private boolean export;
	private final List<MetadataItemTO> items = new ArrayList<>();
	private final List<MetadataCategoryTO> children = new ArrayList<>();

	public String getName() { return name; }
	public void setName(final String name) { this.name = name; }
	public void setExport(final boolean export) { this.export = export; }
	/** @return the live, never null item list */
	public List<MetadataItemTO> getItems() { return items; }
	/** @return the live, never null list of child categories */
	public List<MetadataCategoryTO> getChildren() { return children; }
}
