// Stand-in for the report service's common library: helpers of the report XML.
package de.vw.exam.reportservice.common.reportxml.util;

import de.vw.exam.reportservice.common.reportxml.model.FileTypeXml;

/**
 * Helpers for building a report XML.
 */
public final class XmlConverterUtil {

	private static final String FORMAT_NAME = "report-xml";
	private static final String FORMAT_VERSION = "1.0";

	private XmlConverterUtil() {
		// utility class
	}

	/**
	 * @return the file type naming this format and its version
	 */
	public static FileTypeXml createFileType() {
		return new FileTypeXml(FORMAT_NAME, FORMAT_VERSION);
	}
}
