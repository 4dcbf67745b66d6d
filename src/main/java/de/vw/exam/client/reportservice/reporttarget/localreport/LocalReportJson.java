package de.vw.exam.client.reportservice.reporttarget.localreport;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/**
 * The JSON file beside a local report XML: name, start, valuation, project path, the "(default)"
 * metadata and the key under which the trust service holds the XML's hash.
 */
public class LocalReportJson {

	private static final Gson GSON = new GsonBuilder().setPrettyPrinting()
			.registerTypeAdapter(ZonedDateTime.class, new ZonedDateTimeAdapter().nullSafe()).create();

	private String name;
	private ZonedDateTime startDateTime;
	private String valuation;
	private String filekey;
	private List<String> projects = new ArrayList<>();
	private List<MetadataJson> metadata = new ArrayList<>();

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public ZonedDateTime getStartDateTime() {
		return startDateTime;
	}

	public void setStartDateTime(final ZonedDateTime startDateTime) {
		this.startDateTime = startDateTime;
	}

	public String getValuation() {
		return valuation;
	}

	public void setValuation(final String valuation) {
		this.valuation = valuation;
	}

	public String getFilekey() {
		return filekey;
	}

	public void setFilekey(final String filekey) {
		this.filekey = filekey;
	}

	/**
	 * @return the live project path, the root project first
	 */
	public List<String> getProjects() {
		return projects;
	}

	/**
	 * @return the live metadata list
	 */
	public List<MetadataJson> getMetadata() {
		return metadata;
	}

	/**
	 * Writes this report as UTF-8 JSON. The stream is flushed, not closed.
	 *
	 * @param os
	 *            the target stream
	 * @throws IOException
	 *             if writing fails
	 */
	public void serialize(final OutputStream os) throws IOException {
		final Writer writer = new OutputStreamWriter(os, StandardCharsets.UTF_8);
		try {
			GSON.toJson(this, writer);
		} catch (final RuntimeException e) {
			throw new IOException("Unable to write local report JSON. " + e.getMessage(), e);
		}
		writer.flush();
	}

	/**
	 * Reads a report from a JSON file.
	 *
	 * @param file
	 *            the JSON file
	 * @return the report
	 * @throws IOException
	 *             if the file cannot be read or holds no report
	 */
	public static LocalReportJson deserialize(final File file) throws IOException {
		try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			final LocalReportJson report = GSON.fromJson(reader, LocalReportJson.class);
			if (report == null) {
				throw new IOException("Empty local report JSON " + file);
			}
			if (report.projects == null) {
				report.projects = new ArrayList<>();
			}
			if (report.metadata == null) {
				report.metadata = new ArrayList<>();
			}
			return report;
		} catch (final JsonParseException | DateTimeParseException e) {
			throw new IOException("Unable to read local report JSON " + file + ". " + e.getMessage(), e);
		}
	}

	/**
	 * Deletes the folder of this report, {@code localStorageDir/<name>}, with all it holds.
	 *
	 * @param localStorageDir
	 *            the local storage folder
	 * @throws IOException
	 *             if a file cannot be deleted
	 */
	public void delete(final Path localStorageDir) throws IOException {
		final Path reportDir = localStorageDir.resolve(name);
		if (!Files.exists(reportDir)) {
			return;
		}
		try (Stream<Path> paths = Files.walk(reportDir)) {
			for (final Path path : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
				Files.delete(path);
			}
		}
	}

	/**
	 * ZonedDateTime as ISO text.
	 */
	private static final class ZonedDateTimeAdapter extends TypeAdapter<ZonedDateTime> {

		@Override
		public void write(final JsonWriter out, final ZonedDateTime value) throws IOException {
			out.value(value.toString());
		}

		@Override
		public ZonedDateTime read(final JsonReader in) throws IOException {
			return ZonedDateTime.parse(in.nextString());
		}
	}
}
