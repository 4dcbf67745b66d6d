// Stand-in for the report service's transfer objects: one label/value item of a subtest.
package de.vw.exam.reportservice.common.to;

/**
 * A label/value item of a subtest.
 */
public class SubtestItemTO {
	private final String label;
	private final String value;

	public SubtestItemTO(final String label, final String value) {
		this.label = label;
		this.value = value;
	}

	public String getLabel() { return label; }
	public String getValue() { return value; }
}
