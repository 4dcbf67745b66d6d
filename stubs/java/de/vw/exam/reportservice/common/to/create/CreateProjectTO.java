// Stand-in for the report service's transfer objects: a request to create a project.
package de.vw.exam.reportservice.common.to.create;

/**
 * Creates a project.
 */
public class CreateProjectTO {
	private String name;
	private String description;

	public String getName() { return name; }
	public void setName(final String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(final String description) { this.description = description; }
}
