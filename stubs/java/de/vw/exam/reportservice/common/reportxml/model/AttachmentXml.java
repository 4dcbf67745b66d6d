// Stand-in for the report service's common library: report XML model, an attachment.
package de.vw.exam.reportservice.common.reportxml.model;

/**
 * A file attached to a report, test or subtest.
 */
public class AttachmentXml {

	private String name;
	private String description;
	private String uuid;
	private FileRefXml fileRef;

	private AttachmentXml() {
		// for JAXB and the builder
	}

	/**
	 * @return a builder for a new AttachmentXml
	 */
	public static Builder builder() {
		return new Builder();
	}

	public String getName() { return name; }
	public String getDescription() { return description; }
	public FileRefXml getFileRef() { return fileRef; }

	/**
	 * Builds a AttachmentXml.
	 */
	public static final class Builder {

		private final AttachmentXml built = new AttachmentXml();

		public Builder withName(final String name) { built.name = name; return this; }
		public Builder withDescription(final String description) { built.description = description; return this; }
		public Builder withUuid(final String uuid) { built.uuid = uuid; return this; }
		public Builder withFileRef(final FileRefXml fileRef) { built.fileRef = fileRef; return this; }

		/**
		 * @return the built AttachmentXml
		 */
		public AttachmentXml build() {
			return built;
		}
	}
}
