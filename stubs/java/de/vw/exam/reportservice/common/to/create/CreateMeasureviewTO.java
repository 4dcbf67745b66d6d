// Stand-in for the report service's transfer objects: a request to create a measure view.
package de.vw.exam.reportservice.common.to.create;

/**
 * Creates a measure view with the given name.
 */
public class CreateMeasureviewTO {
	private final String name;

	public CreateMeasureviewTO(final String name) {
		this.name = name;
	}

	public String getName() { return name; }
}
