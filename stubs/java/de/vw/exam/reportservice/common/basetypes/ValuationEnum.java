// Stand-in for the report service's base types: the valuation of a report element.
package de.vw.exam.reportservice.common.basetypes;

/**
 * Valuations in rising severity.
 */
public enum ValuationEnum {
	INFO, PASSED, FAILED, ERROR;

	/**
	 * @return the more severe of this and the other valuation (this one for null)
	 */
	public ValuationEnum max(final ValuationEnum other) {
		return other != null && other.ordinal() > ordinal() ? other : this;
	}
}
