package de.vw.exam.client.reportservice.reporttarget;

/**
 * Name and description of a project collected for the report path.
 */
public class ProjectDescriptor {

	private final String name;
	private final String description;

	/**
	 * @param name
	 *            the project name
	 * @param description
	 *            the project description
	 */
	public ProjectDescriptor(final String name, final String description) {
		this.name = name;
		this.description = description;
	}

	/**
	 * @return the project name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the project description
	 */
	public String getDescription() {
		return description;
	}
}
