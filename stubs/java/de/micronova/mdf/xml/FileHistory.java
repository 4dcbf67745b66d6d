// Stand-in for the MDF library: the history entry of a measurement file.
package de.micronova.mdf.xml;

/**
 * Which tool wrote the file, and for whom.
 */
public class FileHistory {

	private final String comment;
	private final String toolId;
	private final String toolVendor;
	private final String toolVersion;
	private final String userName;

	public FileHistory(final String comment, final String toolId, final String toolVendor, final String toolVersion,
			final String userName) {
		this.comment = comment;
		this.toolId = toolId;
		this.toolVendor = toolVendor;
		this.toolVersion = toolVersion;
		this.userName = userName;
	}

	public String getComment() {
		return comment;
	}

	public String getToolId() {
		return toolId;
	}

	public String getToolVendor() {
		return toolVendor;
	}

	public String getToolVersion() {
		return toolVersion;
	}

	public String getUserName() {
		return userName;
	}
}
