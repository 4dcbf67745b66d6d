// Stand-in for the report service's transfer objects: a subtest holding an actual value.
package de.vw.exam.reportservice.common.to;

/**
 * A subtest holding an actual value.
 */
public class ValueSubtestTO extends SubtestTO {
	private String actualValue;

	public String getActualValue() { return actualValue; }
	public void setActualValue(final String actualValue) { this.actualValue = actualValue; }
}
