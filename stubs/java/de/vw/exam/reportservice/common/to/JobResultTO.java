// Stand-in for the report service's transfer objects: the result of a server job.
package de.vw.exam.reportservice.common.to;

/**
 * The result text of an ended job.
 */
public class JobResultTO {
	private final String result;

	public JobResultTO(final String result) {
		this.result = result;
	}

	public String getResult() { return result; }
}
