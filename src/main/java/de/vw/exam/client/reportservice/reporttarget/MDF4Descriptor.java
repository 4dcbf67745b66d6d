/*
 * Wraps an existing MDF4 file as a measurement. The constructor checks that the file exists, reads
 * its channel groups, header comment and history, then copies the file into the report store via
 * FileHandler. All the work happens at construction, so close has nothing left to do and the read
 * values stay available through the getters.
 */
package de.vw.exam.client.reportservice.reporttarget;

import de.micronova.mdf.api.ChannelGroup;
import de.micronova.mdf.api.MdfReader;
import de.micronova.mdf.xml.FileHistory;
import de.micronova.mdf.xml.HeaderComment;
import de.vw.exam.reportservice.common.basetypes.MeasurementType;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.runtime.CoreException;

public class MDF4Descriptor extends MeasurementDescriptor {

	private final List<ChannelGroup> channelGroups;
	private final HeaderComment comment;
	private final FileHistory history;

	public MDF4Descriptor(final FileHandler fileHandler, final String name, final Path file) throws IOException {
		super(fileHandler, name, MeasurementType.MDF4);

		if (!file.toFile().exists()) {
			throw new IOException("Could not create Measurement. File does not exist.");
		}

		// The file is read before manage is called, so an unreadable file fails with IOException
		// before anything is copied or a key is used up.
		try (MdfReader reader = new MdfReader(file)) {
			channelGroups = reader.readChannelGroups();
			comment = reader.readHeaderComment();
			history = reader.readHistory();
		} catch (final Exception e) {
			throw new IOException(e.getMessage(), e);
		}

		try {
			// Copies the file and registers its hash. CoreException is rewrapped so callers only
			// handle IOException.
			fileDescriptor = fileHandler.manage(file);
		} catch (final CoreException e) {
			throw new IOException(e.getMessage(), e);
		}

	}

	@Override
	public void close() {
		// Nothing to do here
	}

	public List<ChannelGroup> getChannelGroups() {
		return channelGroups;
	}

	public HeaderComment getComment() {
		return comment;
	}

	public FileHistory getHistory() {
		return history;
	}

}
