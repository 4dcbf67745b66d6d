// Stand-in for the report service's common library: report XML model, measurement type.
package de.vw.exam.reportservice.common.reportxml.model;

/**
 * Kind of a measurement: an MDF4 file or a placeholder without a file.
 */
public enum MeasurementTypeXmlEnum {
	MDF_4, PLACEHOLDER
}
