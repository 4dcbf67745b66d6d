// Stand-in for the report service's common library: report XML model, test type.
package de.vw.exam.reportservice.common.reportxml.model;

/**
 * Kind of a test.
 */
public enum TestTypeXmlEnum {
	TEST, ADMIN_TEST
}
