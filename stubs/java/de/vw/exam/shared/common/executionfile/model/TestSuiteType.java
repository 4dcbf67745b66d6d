// Stand-in for the shared execution-file model: a test suite with id, description and metadata.
package de.vw.exam.shared.common.executionfile.model;

/**
 * A test suite of an execution file.
 */
public class TestSuiteType {

	private String id;
	private String description;
	private MetaDataType metaData;

	public String getId() {
		return id;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	/**
	 * @return the metadata, or null when the suite has none
	 */
	public MetaDataType getMetaData() {
		return metaData;
	}

	public void setMetaData(final MetaDataType metaData) {
		this.metaData = metaData;
	}
}
