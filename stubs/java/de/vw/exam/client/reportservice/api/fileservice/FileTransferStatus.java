// Stand-in for the file service's client library: the status of one upload.
package de.vw.exam.client.reportservice.api.fileservice;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

/**
 * One running or ended upload.
 */
public class FileTransferStatus {

	private final String key;
	private final CompletableFuture<Void> transfer;

	FileTransferStatus(final String key, final CompletableFuture<Void> transfer) {
		this.key = key;
		this.transfer = transfer;
	}

	/** @return the key of the uploaded file */
	public String getKey() {
		return key;
	}

	/**
	 * Waits until the upload has ended.
	 *
	 * @throws RuntimeException
	 *             when the upload failed
	 */
	public void waitForCompletion() throws InterruptedException {
		try {
			transfer.get();
		} catch (final ExecutionException e) {
			throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
					: new IllegalStateException(e.getCause());
		}
	}
}
