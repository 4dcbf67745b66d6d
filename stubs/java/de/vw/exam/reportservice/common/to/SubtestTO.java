// Stand-in for the report service's transfer objects: the base of the subtest kinds.
package de.vw.exam.reportservice.common.to;

import de.vw.exam.reportservice.common.basetypes.ValuationEnum;

import java.time.ZonedDateTime;

/**
 * A subtest of a test; the subclasses carry its content.
 */
public class SubtestTO extends ReportElementTO {
	private String name;
	private ValuationEnum valuation;
	private ZonedDateTime timestamp;

	public String getName() { return name; }
	public void setName(final String name) { this.name = name; }
	public ValuationEnum getValuation() { return valuation; }
	public void setValuation(final ValuationEnum valuation) { this.valuation = valuation; }
	public void setTimestamp(final ZonedDateTime timestamp) { this.timestamp = timestamp; }
}
