// Stand-in for the report service's base types: how a measure view lays out its signal systems.
package de.vw.exam.reportservice.common.basetypes;

/**
 * Layout modes of a measure view.
 */
public enum MeasureviewMode {
	SINGLE, MULTIPLE, SEPARATE
}
