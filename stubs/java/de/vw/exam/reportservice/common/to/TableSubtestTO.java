// Stand-in for the report service's transfer objects: a subtest whose items form a table.
package de.vw.exam.reportservice.common.to;

/**
 * A free subtest shown as a table.
 */
public class TableSubtestTO extends FreeSubtestTO {
}
