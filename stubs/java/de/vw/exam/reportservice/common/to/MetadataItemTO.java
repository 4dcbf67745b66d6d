// Stand-in for the report service's transfer objects: a metadata item.
package de.vw.exam.reportservice.common.to;

/**
 * A label/value metadata item in a category.
 */
public class MetadataItemTO extends ReportElementTO {
	private String label;
	private String value;
	private int ordinal;
	private transient MetadataCategoryTO parent;

	public String getLabel() { return label; }
	public void setLabel(final String label) { this.label = label; }
	public String getValue() { return value; }
	public void setValue(final String value) { this.value = value; }
	public void setOrdinal(final int ordinal) { this.ordinal = ordinal; }
	/** Links the item to the category holding it (a client-side link, not transferred). */
	public void setParent(final MetadataCategoryTO parent) { this.parent = parent; }
}
