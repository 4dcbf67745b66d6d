// Stand-in for the report service's transfer objects: a signal of a measurement.
package de.vw.exam.reportservice.common.to;

/**
 * A signal of a measurement: its name, its group in the file and its position in the measurement (model id).
 */
public class SignalTO extends ReportElementTO {
	private String name;
	private String groupName;
	private Long modelId;

	public String getName() { return name; }
	public void setName(final String name) { this.name = name; }
	public String getGroupName() { return groupName; }
	public void setGroupName(final String groupName) { this.groupName = groupName; }
	public Long getModelId() { return modelId; }
	public void setModelId(final Long modelId) { this.modelId = modelId; }
}
