// Stand-in for the MDF library: the header comment of a measurement file.
package de.micronova.mdf.xml;

import java.util.Map;

/**
 * The file's comment (the measurement's description); the stand-in files carry no properties.
 */
public class HeaderComment {

	private final String comment;

	public HeaderComment(final String comment) {
		this.comment = comment;
	}

	public String getComment() {
		return comment;
	}

	/** @return the header properties, always empty here */
	public Map<String, String> getProperties() {
		return Map.of();
	}
}
