// Stand-in for the report service's transfer objects: a request to finalize a test.
package de.vw.exam.reportservice.common.to.modify;

import de.vw.exam.reportservice.common.basetypes.ValuationEnum;

import java.time.ZonedDateTime;

/**
 * Ends a test with its end time and valuation.
 */
public class FinalizeTestTO {
	private final ZonedDateTime endtime;
	private final ValuationEnum valuation;

	public FinalizeTestTO(final ZonedDateTime endtime, final ValuationEnum valuation) {
		this.endtime = endtime;
		this.valuation = valuation;
	}

	public ZonedDateTime getEndtime() { return endtime; }
	public ValuationEnum getValuation() { return valuation; }
}
