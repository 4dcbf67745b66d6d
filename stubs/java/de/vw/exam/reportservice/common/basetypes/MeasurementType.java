// Stand-in for the report service's base types: the kind of a measurement.
package de.vw.exam.reportservice.common.basetypes;

/**
 * Kinds of measurement: signal data written by the client, an MDF file, or a placeholder without content.
 */
public enum MeasurementType {
	DMEASURE, MDF4, PLACEHOLDER
}
