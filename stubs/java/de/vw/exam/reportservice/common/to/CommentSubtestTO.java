// Stand-in for the report service's transfer objects: a subtest holding a comment.
package de.vw.exam.reportservice.common.to;

/**
 * A subtest holding a comment.
 */
public class CommentSubtestTO extends SubtestTO {
	private String comment;

	public void setComment(final String comment) { this.comment = comment; }
}
