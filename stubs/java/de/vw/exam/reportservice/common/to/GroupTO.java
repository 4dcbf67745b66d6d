// Stand-in for the report service's transfer objects: a test group.
package de.vw.exam.reportservice.common.to;

import java.time.ZonedDateTime;

/**
 * A group of tests and groups.
 */
public class GroupTO extends ReportElementTO {
	private String name;
	private String description;
	private ZonedDateTime starttime;
	private int ordinal;

	public String getName() { return name; }
	public void setName(final String name) { this.name = name; }
	public void setDescription(final String description) { this.description = description; }
	public void setStarttime(final ZonedDateTime starttime) { this.starttime = starttime; }
	public int getOrdinal() { return ordinal; }
	public void setOrdinal(final int ordinal) { this.ordinal = ordinal; }
}
