// Stand-in for the report service's transfer objects: the file part of a create request.
package de.vw.exam.reportservice.common.to.create;

/**
 * A file to be registered: its size and the client's key for it.
 */
public class CreateFileTO {
	private final long size;
	private final String key;

	public CreateFileTO(final long size, final String key) {
		this.size = size;
		this.key = key;
	}

	public long getSize() { return size; }
	public String getKey() { return key; }
}
