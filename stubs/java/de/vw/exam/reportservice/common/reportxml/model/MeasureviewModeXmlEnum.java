// Stand-in for the report service's common library: report XML model, measure view mode.
package de.vw.exam.reportservice.common.reportxml.model;

/**
 * How a measure view arranges its signal systems.
 */
public enum MeasureviewModeXmlEnum {
	SINGLE, MULTIPLE, SEPARATE
}
