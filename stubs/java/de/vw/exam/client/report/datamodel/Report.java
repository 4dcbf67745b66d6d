// Stand-in for the report client's model: a report as the report views show it.
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;

/**
 * A report or a collection of reports, with its valuation.
 */
public class Report {

	private Boolean isCollection;
	private ValuationEnum valuation;

	public void setIsCollection(final Boolean isCollection) {
		this.isCollection = isCollection;
	}

	public ValuationEnum getValuation() {
		return valuation;
	}

	public void setValuation(final ValuationEnum valuation) {
		this.valuation = valuation;
	}
}
