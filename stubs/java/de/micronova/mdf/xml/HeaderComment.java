// Stand-in for the MDF library: the header comment of a measurement file.
package de.micronova.mdf.xml;

import java.util.Map;

/**
 * The file's comment (the measurement's description) and the header properties the file holds.
 */
public class HeaderComment {

	private final String comment;
	private final Map<String, String> properties;

	public HeaderComment(final String comment, final Map<String, String> properties) {
		this.comment = comment;
		this.properties = properties;
	}

	public String getComment() {
		return comment;
	}

	/** @return the header properties, in the file's order */
	public Map<String, String> getProperties() {
		return properties;
	}
}
