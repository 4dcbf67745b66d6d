// Stand-in for the report service's transfer objects: the kinds of element the server stores.
package de.vw.exam.reportservice.common.to;

/**
 * Kinds of report element.
 */
public enum ReportElementKind {
	PROJECT, REPORT, GROUP, TEST, SUBTEST, ERROR, METADATA_CATEGORY, METADATA_ITEM, MODELMESSAGE, STATISTICDATA,
	TEACHDATA, ATTACHMENT, MEASUREMENT, SIGNAL, MEASUREVIEW, FILE
}
