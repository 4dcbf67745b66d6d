package de.vw.exam.client.reportservice.reporttarget;

/**
 * Describes a file managed by the {@link FileHandler}: its key in the report folder, its Base64
 * hash and its size.
 */
public class FileDescriptor {

	private final String key;
	private String hash;
	private long size;

	/**
	 * @param key
	 *            the key the file is stored under
	 */
	public FileDescriptor(final String key) {
		this.key = key;
	}

	/**
	 * @return the key the file is stored under
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @return the Base64 hash of the content
	 */
	public String getHash() {
		return hash;
	}

	/**
	 * @param hash
	 *            the Base64 hash of the content
	 */
	public void setHash(final String hash) {
		this.hash = hash;
	}

	/**
	 * @return the size in bytes
	 */
	public long getSize() {
		return size;
	}

	/**
	 * @param size
	 *            the size in bytes
	 */
	public void setSize(final long size) {
		this.size = size;
	}
}
