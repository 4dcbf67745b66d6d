// Stand-in for the report service's common library: report XML model, a teach data item.
package de.vw.exam.reportservice.common.reportxml.model;

/**
 * A teach data file of a model, with its identifier and call stack depth.
 */
public class TeachdataItemXml {

	private String identifier;
	private String test;
	private int callstack;
	private FileRefXml fileRef;

	private TeachdataItemXml() {
		// for JAXB and the builder
	}

	/**
	 * @return a builder for a new TeachdataItemXml
	 */
	public static Builder builder() {
		return new Builder();
	}

	public String getIdentifier() { return identifier; }
	public String getTest() { return test; }
	public int getCallstack() { return callstack; }
	public FileRefXml getFileRef() { return fileRef; }

	/**
	 * Builds a TeachdataItemXml.
	 */
	public static final class Builder {

		private final TeachdataItemXml built = new TeachdataItemXml();

		public Builder withIdentifier(final String identifier) { built.identifier = identifier; return this; }
		public Builder withTest(final String test) { built.test = test; return this; }
		public Builder withCallstack(final int callstack) { built.callstack = callstack; return this; }
		public Builder withFileRef(final FileRefXml fileRef) { built.fileRef = fileRef; return this; }

		/**
		 * @return the built TeachdataItemXml
		 */
		public TeachdataItemXml build() {
			return built;
		}
	}
}
