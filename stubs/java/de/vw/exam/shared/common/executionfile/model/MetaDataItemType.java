// Stand-in for the shared execution-file model: one label/value metadata item.
package de.vw.exam.shared.common.executionfile.model;

/**
 * A metadata item.
 */
public class MetaDataItemType {

	private String label;
	private String value;

	public String getLabel() {
		return label;
	}

	public void setLabel(final String label) {
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(final String value) {
		this.value = value;
	}
}
