// Stand-in for the report service's transfer objects: a file known to the report service.
package de.vw.exam.reportservice.common.to;

/**
 * A file of a report: the client's key, the bucket the file service keeps it in, and its size.
 */
public class FileTO extends ReportElementTO {
	private String key;
	private String bucketName;
	private long size;

	public String getKey() { return key; }
	public void setKey(final String key) { this.key = key; }
	public String getBucketName() { return bucketName; }
	public void setBucketName(final String bucketName) { this.bucketName = bucketName; }
	public void setSize(final long size) { this.size = size; }
}
