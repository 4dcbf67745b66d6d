// Stand-in for the shared execution-file model: a test case with name, description and type.
package de.vw.exam.shared.common.executionfile.model;

/**
 * A test case of an execution file.
 */
public class TestCaseType {

	private String name;
	private String description;
	private String type;

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	/**
	 * @return the kind of test case, e.g. "administrativeCase"
	 */
	public String getType() {
		return type;
	}

	public void setType(final String type) {
		this.type = type;
	}
}
