/*
 * Checks that FileHandler.manage copies a source file into the report folder under the
 * descriptor's key. It also checks that manage records the copy's byte size and the Base64 SHA-256
 * of its content, maps the source path back to that same descriptor, and lets the trust service
 * answer a gethash request for the key with that hash.
 */
package de.vw.exam.client.reportservice.reporttarget;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import de.vw.exam.client.reportservice.api.ExamReportServiceRepo;
import de.vw.exam.client.reportservice.api.trustservice.GetHashesRequestTO;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileHandlerTest {

	@TempDir
	Path dir;

	@Test
	void manageCopiesFileUnderKeyAndStoresItsHash() throws Exception {
		final Path source = Files.writeString(dir.resolve("source.txt"), "some attachment content");
		final Path reportDir = Files.createDirectories(dir.resolve("report"));
		final FileHandler handler = new FileHandler();
		handler.init(reportDir, "fh" + System.nanoTime());

		final FileDescriptor desc = handler.manage(source);

		final byte[] content = "some attachment content".getBytes(StandardCharsets.UTF_8);
		final Path copy = reportDir.resolve(desc.getKey());
		assertEquals(copy, handler.getFilePath(desc));
		assertArrayEquals(content, Files.readAllBytes(copy));
		assertEquals(content.length, desc.getSize());
		// The expected values are computed apart from the handler: the text is 23 UTF-8 bytes, and
		// its SHA-256 digest is Base64-encoded.
		final String hash = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(content));
		assertEquals(hash, desc.getHash());
		assertSame(desc, handler.getByOriginalFile(source));

		// The service is reached through the repository's getOrCreate, so the answer must equal
		// the hash computed above.
		final GetHashesRequestTO request = new GetHashesRequestTO(desc.getKey());
		request.setRequest("gethash");
		assertEquals(hash,
				ExamReportServiceRepo.getInstance().getOrCreate().trustService().hashApi().getHash(request));
	}
}
