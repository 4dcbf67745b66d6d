// Stand-in for the report service's transfer objects: a signal of a measurement to create.
package de.vw.exam.reportservice.common.to.create;

/**
 * A signal by name and group name.
 */
public class CreateSignalTO {
	private final String name;
	private final String groupName;

	public CreateSignalTO(final String name, final String groupName) {
		this.name = name;
		this.groupName = groupName;
	}

	public String getName() { return name; }
	public String getGroupName() { return groupName; }
}
