// Stand-in for the report service's common library: date-time conversion of the report XML.
package de.vw.exam.reportservice.common.reportxml.util;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Writes a ZonedDateTime as ISO text with offset and zone, e.g. "2024-05-02T10:15:30+02:00[Europe/Berlin]".
 */
public class ZonedDateTimeAdapter extends XmlAdapter<String, ZonedDateTime> {

	@Override
	public ZonedDateTime unmarshal(final String text) {
		return text == null ? null : ZonedDateTime.parse(text.trim(), DateTimeFormatter.ISO_ZONED_DATE_TIME);
	}

	@Override
	public String marshal(final ZonedDateTime value) {
		return value == null ? null : DateTimeFormatter.ISO_ZONED_DATE_TIME.format(value);
	}
}
