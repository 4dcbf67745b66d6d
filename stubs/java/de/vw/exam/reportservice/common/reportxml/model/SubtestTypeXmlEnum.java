// Stand-in for the report service's common library: report XML model, subtest type.
package de.vw.exam.reportservice.common.reportxml.model;

/**
 * Kind of a subtest, given by its items.
 */
public enum SubtestTypeXmlEnum {
	COMMENT_SUBTEST, VALUE_SUBTEST, EVALUATION_SUBTEST, TABLE_SUBTEST, FREE_SUBTEST
}
