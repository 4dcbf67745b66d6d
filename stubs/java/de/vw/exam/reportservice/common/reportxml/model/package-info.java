// Stand-in for the report service's common library: JAXB settings of the report XML model.
/**
 * The report XML model: fields are mapped directly, date-times as ISO text.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlJavaTypeAdapter(type = ZonedDateTime.class, value = ZonedDateTimeAdapter.class)
package de.vw.exam.reportservice.common.reportxml.model;

import de.vw.exam.reportservice.common.reportxml.util.ZonedDateTimeAdapter;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.time.ZonedDateTime;
