// Stand-in for the file service's client library: the transfer endpoint.
package de.vw.exam.client.reportservice.api.fileservice;

import de.vw.exam.client.reportservice.api.StandInServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CompletableFuture;

/**
 * Uploads files in the background.
 */
public class TransferApi {

	private final StandInServer server;

	TransferApi(final StandInServer server) {
		this.server = server;
	}

	/**
	 * Starts copying the file to the bucket under the key.
	 *
	 * @return the upload's status; waiting for it fails when the copy failed
	 */
	public FileTransferStatus upload(final String user, final Path file, final String key, final String bucket) {
		return new FileTransferStatus(key, CompletableFuture.runAsync(() -> {
			if (user == null || user.isBlank()) {
				throw new IllegalStateException("Upload of " + key + " refused: no user given");
			}
			if (!Files.isRegularFile(file)) {
				throw new IllegalArgumentException("Upload of " + key + " failed: " + file + " is no file");
			}
			final Path target = server.file(bucket, key);
			try {
				Files.createDirectories(target.getParent());
				Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
			} catch (final IOException e) {
				throw new UncheckedIOException("Upload of " + key + " failed: " + e.getMessage(), e);
			}
			server.log(user, "file.upload " + file + " -> " + bucket + "/" + key);
		}));
	}
}
