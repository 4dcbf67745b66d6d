// Stand-in for the report service's transfer objects: a statistic data item.
package de.vw.exam.reportservice.common.to;

/**
 * A label/value statistic item of a report.
 */
public class StatisticdataTO extends ReportElementTO {
	private String label;
	private String value;

	public void setLabel(final String label) { this.label = label; }
	public String getValue() { return value; }
	public void setValue(final String value) { this.value = value; }
}
