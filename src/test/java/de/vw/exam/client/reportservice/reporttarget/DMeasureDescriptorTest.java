/*
 * Checks that a measure file written by DMeasureDescriptor through a FileHandler keeps a signal
 * whose list mixes an integer, a long literal and a non-number. The MDF reader sees the channel by
 * its name, and the file's text line holds 1.0, 2.0 and 0.0 in list order.
 */
package de.vw.exam.client.reportservice.reporttarget;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.micronova.mdf.api.MdfReader;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DMeasureDescriptorTest {

	@TempDir
	Path dir;

	@Test
	void unparsableValuesBecomeZero() throws Exception {
		final FileHandler handler = new FileHandler();
		handler.init(dir, TestSupport.unique("dm"));
		final DMeasureDescriptor desc = new DMeasureDescriptor(handler, "m", "numbers");
		desc.addSignal("mixed", "[1, 2L, x]");
		desc.close();

		final Path file = handler.getFilePath(desc.getFileDescriptor());
		try (MdfReader reader = new MdfReader(file)) {
			assertEquals("mixed", reader.readChannelGroups().get(0).getChannels().get(0).getName());
		}
		assertTrue(Files.readAllLines(file).contains("signal\tmixed\t1.0,2.0,0.0"));
	}
}
