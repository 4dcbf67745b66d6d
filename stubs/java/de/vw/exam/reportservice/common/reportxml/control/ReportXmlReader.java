// Stand-in for the report service's common library: reads a report XML.
package de.vw.exam.reportservice.common.reportxml.control;

import de.vw.exam.reportservice.common.reportxml.model.ReportXml;
import jakarta.xml.bind.JAXBException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a report from XML as {@link ReportXmlWriter} writes it.
 */
public class ReportXmlReader {

	private final InputStream stream;

	/**
	 * @param stream the XML to read; it is left open
	 */
	public ReportXmlReader(final InputStream stream) {
		this.stream = stream;
	}

	/**
	 * @return the report the XML holds
	 * @throws IOException if the stream cannot be read or holds no report
	 */
	public ReportXml readReportXml() throws IOException {
		try {
			final Object read = ReportXmlWriter.context().createUnmarshaller().unmarshal(stream);
			if (read instanceof ReportXml) {
				return (ReportXml) read;
			}
			throw new IOException("Not a report XML: " + read);
		} catch (JAXBException e) {
			throw new IOException("Cannot read report XML: " + e, e);
		}
	}
}
