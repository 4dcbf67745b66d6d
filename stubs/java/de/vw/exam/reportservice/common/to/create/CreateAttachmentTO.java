// Stand-in for the report service's transfer objects: a request to create an attachment.
package de.vw.exam.reportservice.common.to.create;

/**
 * Creates an attachment with its file.
 */
public class CreateAttachmentTO {
	private String name;
	private String description;
	private CreateFileTO file;

	public String getName() { return name; }
	public void setName(final String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(final String description) { this.description = description; }
	public CreateFileTO getFile() { return file; }
	public void setFile(final CreateFileTO file) { this.file = file; }
}
