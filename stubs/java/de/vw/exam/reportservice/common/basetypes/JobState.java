// Stand-in for the report service's base types: the state of a server job.
package de.vw.exam.reportservice.common.basetypes;

/**
 * End states of a server job.
 */
public enum JobState {
	FINISHED, ABORTED
}
