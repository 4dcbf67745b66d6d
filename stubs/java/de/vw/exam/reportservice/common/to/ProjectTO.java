// Stand-in for the report service's transfer objects: a project.
package de.vw.exam.reportservice.common.to;

/**
 * A project, holding sub projects and reports.
 */
public class ProjectTO extends ReportElementTO {
	private String name;
	private String description;

	public String getName() { return name; }
	public void setName(final String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(final String description) { this.description = description; }
}
