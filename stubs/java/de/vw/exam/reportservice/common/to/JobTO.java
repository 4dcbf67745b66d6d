// Stand-in for the report service's transfer objects: the progress of a server job.
package de.vw.exam.reportservice.common.to;

import de.vw.exam.reportservice.common.basetypes.JobState;

/**
 * The state of a server job.
 */
public class JobTO {
	private JobState state;

	public JobState getState() { return state; }
	public void setState(final JobState state) { this.state = state; }
}
