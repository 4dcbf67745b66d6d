// Stand-in for the report service's transfer objects: the base of every element the server stores.
package de.vw.exam.reportservice.common.to;

/**
 * An element of the report service's tree: its id, its parent's id and its kind.
 */
public class ReportElementTO {
	private Long id;
	private Long parentId;
	private ReportElementKind type;

	public Long getId() { return id; }
	public void setId(final Long id) { this.id = id; }
	public Long getParentId() { return parentId; }
	public void setParentId(final Long parentId) { this.parentId = parentId; }
	public ReportElementKind getType() { return type; }
	public void setType(final ReportElementKind type) { this.type = type; }
}
