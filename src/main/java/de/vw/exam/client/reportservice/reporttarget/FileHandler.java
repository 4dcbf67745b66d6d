package de.vw.exam.client.reportservice.reporttarget;

import de.micronova.mdf.MdfException;
import de.micronova.mdf.api.DMeasure;
import de.vw.exam.client.reportservice.api.ExamReportServiceRepo;
import de.vw.exam.client.reportservice.api.MessageDigestProvider;
import de.vw.exam.client.reportservice.api.trustservice.ExamTrustService;
import de.vw.exam.client.reportservice.api.trustservice.StoreHashRequestTO;
import de.vw.exam.client.utilities.rpc.security.AuthenticationException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.DigestInputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.eclipse.core.runtime.CoreException;

/**
 * The file handler is responsible for saving and accessing all files created during a test run.
 *
 */
public class FileHandler {

	private static final int BYTE_ARRAY_SIZE = 65536;

	/**
	 * The buffer and the digest are shared by every manage call, so these calls must not overlap.
	 */
	private final byte[] bytes = new byte[BYTE_ARRAY_SIZE];

	private final MessageDigest md;

	/**
	 * Keyed by absolute path. Managing the same path again points it at the newer key.
	 */
	private final Map<String, String> originalFileToKey = new HashMap<>();

	private final Map<String, FileDescriptor> keyToDescriptor = new HashMap<>();

	private Path localReportDir;

	private KeyGenerator keyGenerator;

	public FileHandler() {
		md = MessageDigestProvider.getDigest();
	}

	/**
	 * Must be called before any manage or getFilePath call, which resolve against localReportDir
	 * and take keys from keyGenerator.
	 */
	public void init(final Path reportDir, final String keyPrefix) {
		localReportDir = reportDir;
		keyGenerator = new KeyGenerator(keyPrefix);
	}

	/**
	 * Get the report directory
	 *
	 * @return The report directory
	 */
	public Path getLocalReportDir() {
		return localReportDir;
	}

	/**
	 * Registers the descriptor before any content is written. Sources without a path map the key
	 * to itself in originalFileToKey.
	 */
	private FileDescriptor createFileDescriptor(final String absoluteFilePath) {
		final String key = keyGenerator.next();
		final FileDescriptor desc = new FileDescriptor(key);
		keyToDescriptor.put(key, desc);
		originalFileToKey.put(absoluteFilePath == null ? key : absoluteFilePath, key);
		return desc;
	}

	/**
	 * Manage a given file and create a hash to find it again
	 *
	 * @param file
	 *            The file to manage
	 * @return The file descriptor for this path
	 */
	public FileDescriptor manage(final Path file) throws IOException, CoreException {
		final Path absoluteFile = file.toAbsolutePath();
		final String absoluteFilePath = absoluteFile.toString();
		final FileDescriptor desc = createFileDescriptor(absoluteFilePath);
		// copy sets the hash and size, which storeHash then sends, so copy must come first.
		copy(absoluteFile, desc);
		storeHash(desc);
		return desc;
	}

	/**
	 * Manage a given input stream by copying it to a file and creating a hash + descriptor to find it again
	 *
	 * @param is
	 *            The input stream to copy
	 * @return the file descriptor for this file
	 */
	public FileDescriptor manage(final InputStream is) throws IOException, CoreException {
		// The stream is read until read returns 0 or less. It is not closed here; the caller keeps
		// ownership.
		final FileDescriptor desc = createFileDescriptor(null);
		final Path newFile = getFilePath(desc);
		long size = 0L;
		int len;
		// Reset because the digest is shared and may hold bytes from an earlier call.
		md.reset();
		try (DigestOutputStream oStream = new DigestOutputStream(new FileOutputStream(newFile.toFile()), md)) {
			len = is.read(bytes);
			while (len > 0) {
				oStream.write(bytes, 0, len);
				size += len;
				len = is.read(bytes);
			}
		}
		// The digest is taken after the file stream is closed, so the stored hash matches the
		// complete file on disk.
		final byte[] digest = md.digest();
		final String checksum = Base64.encodeBase64String(digest);
		desc.setHash(checksum);
		desc.setSize(size);
		storeHash(desc);
		return desc;

	}

	public FileDescriptor manage(final DMeasure dMeasure) throws IOException, CoreException {
		final FileDescriptor desc = createFileDescriptor(null);
		final Path newFile = getFilePath(desc);

		md.reset();
		try (DigestOutputStream oStream = new DigestOutputStream(new FileOutputStream(newFile.toFile()), md)) {
			dMeasure.convertToMDF(oStream);
		} catch (final MdfException e) {
			// Conversion failures are rethrown as IOException so callers handle a single exception
			// type.
			throw new IOException("Unable to convert measurement to MDF4: " + e.getMessage(), e);
		}

		final byte[] digest = md.digest();
		final String checksum = Base64.encodeBase64String(digest);
		desc.setHash(checksum);
		// Size is read from the file on disk after it is closed, since the MDF writer does not
		// report a byte count.
		desc.setSize(newFile.toFile().length());
		storeHash(desc);
		return desc;
	}

	public FileDescriptor manage(final byte[] data) throws IOException, CoreException {
		final FileDescriptor desc = createFileDescriptor(null);
		final Path newFile = getFilePath(desc);
		md.reset();
		try (DigestOutputStream oStream = new DigestOutputStream(new FileOutputStream(newFile.toFile()), md)) {
			oStream.write(data);
		}
		final byte[] digest = md.digest();
		final String checksum = Base64.encodeBase64String(digest);
		desc.setHash(checksum);
		desc.setSize(newFile.toFile().length());
		storeHash(desc);
		return desc;
	}

	private void copy(final Path originalPath, final FileDescriptor desc) throws IOException {
		final Path newFile = getFilePath(desc);
		int len;
		long size = 0;
		md.reset();
		try (DigestInputStream dis = new DigestInputStream(Files.newInputStream(originalPath), md);
				OutputStream os = Files.newOutputStream(newFile);) {
			len = dis.read(bytes);
			while (len > 0) {
				os.write(bytes, 0, len);
				size += len;
				len = dis.read(bytes);
			}
		}
		final byte[] digest = md.digest();
		final String hash = Base64.encodeBase64String(digest);
		desc.setHash(hash);
		desc.setSize(size);
	}

	/**
	 * Get the file descriptor for the given local key
	 *
	 * @param key
	 *            The key for the file
	 * @return The file descriptor. Returns null if the key was not found.
	 */
	public FileDescriptor get(final String key) {
		return keyToDescriptor.get(key);
	}

	/**
	 * Convenience method for getting the file descriptor for a {@link Path}.
	 *
	 * @return The file descriptor. Returns null if the file was not found.
	 */
	public FileDescriptor getByOriginalFile(final Path file) {
		final Path absoluteFile = file.toAbsolutePath();
		final String absoluteFilePath = absoluteFile.toString();
		final String key = originalFileToKey.get(absoluteFilePath);
		if (key != null) {
			return get(key);
		}
		return null;
	}

	/**
	 * Get the real file path for a given file descriptor
	 *
	 * @param desc
	 *            The file descriptor
	 * @return The full path to the given file
	 */
	public Path getFilePath(final FileDescriptor desc) {
		// The file is named after its key inside the report directory, for example "prefix_00001".
		return localReportDir.resolve(desc.getKey());
	}

	/**
	 * Registers the key and hash with the trust service. On failure the local file and descriptor
	 * stay registered. AuthenticationException is rethrown as IOException.
	 */
	private static void storeHash(final FileDescriptor desc) throws IOException, CoreException {
		try {
			final ExamTrustService service = ExamReportServiceRepo.getInstance().getOrCreate().trustService();
			service.hashApi().storeHash(new StoreHashRequestTO(desc.getKey(), desc.getHash()));
		} catch (final AuthenticationException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

}
