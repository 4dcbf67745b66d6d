// Stand-in for the report service's transfer objects: a subtest comparing a rated with an actual value.
package de.vw.exam.reportservice.common.to;

/**
 * A subtest comparing a rated with an actual value.
 */
public class EvaluationSubtestTO extends SubtestTO {
	private String ratedValue;
	private String actualValue;
	private String dimension;
	private String comment;
	private String label;

	public String getRatedValue() { return ratedValue; }
	public void setRatedValue(final String ratedValue) { this.ratedValue = ratedValue; }
	public String getActualValue() { return actualValue; }
	public void setActualValue(final String actualValue) { this.actualValue = actualValue; }
	public String getDimension() { return dimension; }
	public void setDimension(final String dimension) { this.dimension = dimension; }
	public String getComment() { return comment; }
	public void setComment(final String comment) { this.comment = comment; }
	public String getLabel() { return label; }
	public void setLabel(final String label) { this.label = label; }
}
