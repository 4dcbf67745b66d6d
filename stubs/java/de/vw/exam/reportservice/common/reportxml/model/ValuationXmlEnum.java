// Stand-in for the report service's common library: report XML model, valuation.
package de.vw.exam.reportservice.common.reportxml.model;

/**
 * Valuation of a report element, declared in rising severity.
 */
public enum ValuationXmlEnum {
	INFO, PASSED, FAILED, ERROR
}
