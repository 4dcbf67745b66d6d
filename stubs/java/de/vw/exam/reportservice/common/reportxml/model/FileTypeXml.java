// Stand-in for the report service's common library: report XML model, the file's format.
package de.vw.exam.reportservice.common.reportxml.model;

/**
 * Name and version of the report XML format.
 */
public class FileTypeXml {

	private String name;
	private String version;

	private FileTypeXml() {
		// for JAXB
	}

	/**
	 * @param name    the format's name
	 * @param version the format's version
	 */
	public FileTypeXml(final String name, final String version) {
		this.name = name;
		this.version = version;
	}

}
