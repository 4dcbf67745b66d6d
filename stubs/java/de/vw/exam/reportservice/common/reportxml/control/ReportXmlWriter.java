// Stand-in for the report service's common library: writes a report XML.
package de.vw.exam.reportservice.common.reportxml.control;

import de.vw.exam.reportservice.common.reportxml.model.ReportXml;
import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes a report as formatted UTF-8 XML to a stream, which it leaves open.
 */
public class ReportXmlWriter {

	private static JAXBContext context;

	private final OutputStream stream;
	private final ReportXml report;

	/**
	 * @param stream where the XML goes
	 * @param report the report to write
	 */
	public ReportXmlWriter(final OutputStream stream, final ReportXml report) {
		this.stream = stream;
		this.report = report;
	}

	/**
	 * Writes the whole report.
	 *
	 * @throws JAXBException if the report cannot be written
	 */
	public void writeReportXml() throws JAXBException {
		final Marshaller marshaller = context().createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_ENCODING, StandardCharsets.UTF_8.name());
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		marshaller.marshal(report, stream);
	}

	/** The JAXB context of the report model, made once. */
	static synchronized JAXBContext context() throws JAXBException {
		if (context == null) {
			context = JAXBContext.newInstance(ReportXml.class);
		}
		return context;
	}
}
