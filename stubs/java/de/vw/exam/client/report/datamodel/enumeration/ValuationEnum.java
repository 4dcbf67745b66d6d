// Stand-in for the report client's model: the valuations a report shows.
package de.vw.exam.client.report.datamodel.enumeration;

/**
 * A report's valuation.
 */
public enum ValuationEnum {
	OPEN, INFO, PASSED, FAILED, ERROR;

	/**
	 * @return the valuation with this name in any case, or null when the text is null or no valuation
	 */
	public static ValuationEnum valueOfIgnoreCase(final String name) {
		for (final ValuationEnum value : values()) {
			if (value.name().equalsIgnoreCase(name)) {
				return value;
			}
		}
		return null;
	}
}
