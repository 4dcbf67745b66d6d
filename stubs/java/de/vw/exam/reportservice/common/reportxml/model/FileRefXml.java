// Stand-in for the report service's common library: report XML model, a file reference.
package de.vw.exam.reportservice.common.reportxml.model;

/**
 * Refers to a file stored with the report by its key and size.
 */
public class FileRefXml {

	private String fileKey;
	private long fileSize;

	private FileRefXml() {
		// for JAXB and the builder
	}

	/**
	 * @return a builder for a new FileRefXml
	 */
	public static Builder builder() {
		return new Builder();
	}

	public String getFileKey() { return fileKey; }
	public long getFileSize() { return fileSize; }

	/**
	 * Builds a FileRefXml.
	 */
	public static final class Builder {

		private final FileRefXml built = new FileRefXml();

		public Builder withFileKey(final String fileKey) { built.fileKey = fileKey; return this; }
		public Builder withFileSize(final long fileSize) { built.fileSize = fileSize; return this; }

		/**
		 * @return the built FileRefXml
		 */
		public FileRefXml build() {
			return built;
		}
	}
}
