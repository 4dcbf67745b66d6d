// Stand-in for the report service's transfer objects: a model message.
package de.vw.exam.reportservice.common.to;

import de.vw.exam.reportservice.common.basetypes.ValuationEnum;

import java.time.ZonedDateTime;

/**
 * A message of the tested model, with its valuation.
 */
public class ModelMessageTO extends ReportElementTO {
	private String name;
	private String description;
	private ValuationEnum valuation;
	private ZonedDateTime timestamp;

	public String getName() { return name; }
	public void setName(final String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(final String description) { this.description = description; }
	public void setValuation(final ValuationEnum valuation) { this.valuation = valuation; }
	public void setTimestamp(final ZonedDateTime timestamp) { this.timestamp = timestamp; }
}
