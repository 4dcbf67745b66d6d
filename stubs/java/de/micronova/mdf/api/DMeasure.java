// Stand-in for the MDF library: a measurement built in memory and written as a plain text file (not MDF4).
package de.micronova.mdf.api;

import de.micronova.mdf.MdfException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.DoubleStream;

/**
 * A description and signals, written by {@link #convertToMDF(OutputStream)} as UTF-8 text that {@link MdfReader}
 * reads back: a magic first line, then tab-separated records "description", "history", a "group" record "yAxis" and
 * one "signal" per signal (name, comma-separated values); tabs, line breaks and backslashes in texts are escaped with a
 * backslash.
 */
public class DMeasure {

	static final String MAGIC = "MDF-STANDIN/1 plain text measurement, not an MDF4 file";
	static final String TOOL_ID = "mdf-standin";
	static final String TOOL_VENDOR = "stand-in";
	static final String TOOL_VERSION = "1.0";

	private String description;
	private final List<Signal> signals = new ArrayList<>();

	public void setDescription(final String description) {
		this.description = description;
	}

	public void addSignal(final Signal signal) {
		signals.add(signal);
	}

	/**
	 * Writes the measurement; the stream is flushed, not closed.
	 *
	 * @throws MdfException
	 *             when writing fails
	 */
	public void convertToMDF(final OutputStream stream) throws MdfException {
		final StringBuilder text = new StringBuilder(MAGIC).append('\n');
		text.append("description\t").append(escape(description)).append('\n');
		text.append(String.join("\t", "history", "written by convertToMDF", TOOL_ID, TOOL_VENDOR, TOOL_VERSION,
				escape(System.getProperty("user.name")))).append('\n');
		text.append("group\tyAxis\n");
		for (final Signal signal : signals) {
			final String values = DoubleStream.of(signal.data).mapToObj(Double::toString)
					.collect(Collectors.joining(","));
			text.append("signal\t").append(escape(signal.name)).append('\t').append(values).append('\n');
		}
		try {
			final Writer writer = new OutputStreamWriter(stream, StandardCharsets.UTF_8);
			writer.write(text.toString());
			writer.flush();
		} catch (final IOException e) {
			throw new MdfException("Could not write measurement: " + e.getMessage(), e);
		}
	}

	static String escape(final String text) {
		if (text == null) {
			return "";
		}
		return text.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r");
	}

	static String unescape(final String text) throws MdfException {
		final StringBuilder result = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\') {
				if (++i == text.length()) {
					throw new MdfException("Dangling escape in '" + text + "'");
				}
				c = text.charAt(i);
				c = c == 't' ? '\t' : c == 'n' ? '\n' : c == 'r' ? '\r' : c;
			}
			result.append(c);
		}
		return result.toString();
	}
}
