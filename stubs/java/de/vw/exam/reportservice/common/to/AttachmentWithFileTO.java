// Stand-in for the report service's transfer objects: an attachment with its file.
package de.vw.exam.reportservice.common.to;

/**
 * An attachment and the file it refers to.
 */
public class AttachmentWithFileTO extends ReportElementTO {
	private String name;
	private String description;
	private FileTO file;

	public String getName() { return name; }
	public void setName(final String name) { this.name = name; }
	public void setDescription(final String description) { this.description = description; }
	public FileTO getFile() { return file; }
	public void setFile(final FileTO file) { this.file = file; }
}
