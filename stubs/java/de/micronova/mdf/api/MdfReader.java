// Stand-in for the MDF library: reads the plain text measurement files DMeasure writes (not MDF4).
package de.micronova.mdf.api;

import de.micronova.mdf.MdfException;
import de.micronova.mdf.xml.FileHistory;
import de.micronova.mdf.xml.HeaderComment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a file in the format {@link DMeasure#convertToMDF} writes: its channel groups ("group" records, each with a
 * channel per following "signal" record), the description and the header properties ("property" records: key, value)
 * as header comment, and the file history. The whole file is read and checked by the constructor.
 */
public class MdfReader implements AutoCloseable {

	private final List<ChannelGroup> groups = new ArrayList<>();
	private final Map<String, String> properties = new LinkedHashMap<>();
	private HeaderComment headerComment;
	private FileHistory history;

	/**
	 * @throws MdfException
	 *             when the file cannot be read or is not such a file
	 */
	public MdfReader(final Path file) throws MdfException {
		final List<String> lines;
		try {
			lines = Files.readAllLines(file, StandardCharsets.UTF_8);
		} catch (final IOException e) {
			throw new MdfException("Could not read " + file + ": " + e.getMessage(), e);
		}
		if (lines.isEmpty() || !DMeasure.MAGIC.equals(lines.get(0))) {
			throw new MdfException("Not a measurement file of this writer: " + file);
		}
		for (final String line : lines.subList(1, lines.size())) {
			final String[] fields = line.split("\t", -1);
			if (fields[0].equals("description") && fields.length == 2) {
				headerComment = new HeaderComment(DMeasure.unescape(fields[1]), properties);
			} else if (fields[0].equals("property") && fields.length == 3) {
				properties.put(DMeasure.unescape(fields[1]), DMeasure.unescape(fields[2]));
			} else if (fields[0].equals("group") && fields.length == 2) {
				groups.add(new ChannelGroup(DMeasure.unescape(fields[1]), new ArrayList<>()));
			} else if (fields[0].equals("history") && fields.length == 6) {
				history = new FileHistory(DMeasure.unescape(fields[1]), DMeasure.unescape(fields[2]),
						DMeasure.unescape(fields[3]), DMeasure.unescape(fields[4]), DMeasure.unescape(fields[5]));
			} else if (fields[0].equals("signal") && fields.length == 3 && !groups.isEmpty()) {
				checkValues(fields[2], line);
				groups.get(groups.size() - 1).getChannels().add(new Channel(DMeasure.unescape(fields[1])));
			} else {
				throw new MdfException("Malformed line in " + file + ": " + line);
			}
		}
		if (headerComment == null || history == null) {
			throw new MdfException("Incomplete measurement file: " + file);
		}
	}

	private static void checkValues(final String values, final String line) throws MdfException {
		try {
			for (final String value : values.isEmpty() ? new String[0] : values.split(",")) {
				Double.parseDouble(value);
			}
		} catch (final NumberFormatException e) {
			throw new MdfException("Malformed signal values: " + line, e);
		}
	}

	public List<ChannelGroup> readChannelGroups() {
		return groups;
	}

	public HeaderComment readHeaderComment() {
		return headerComment;
	}

	public FileHistory readHistory() {
		return history;
	}

	/** Nothing is held open: the constructor read the whole file. */
	@Override
	public void close() {
		// nothing to release
	}
}
