// Stand-in for the report service's transfer objects: a request to create teach data.
package de.vw.exam.reportservice.common.to.create;

/**
 * Creates teach data with its file.
 */
public class CreateTeachdataTO {
	private int callstack;
	private String identifier;
	private String testUuid;
	private CreateFileTO file;

	public int getCallstack() { return callstack; }
	public void setCallstack(final int callstack) { this.callstack = callstack; }
	public String getIdentifier() { return identifier; }
	public void setIdentifier(final String identifier) { this.identifier = identifier; }
	public String getTestUuid() { return testUuid; }
	public void setTestUuid(final String testUuid) { this.testUuid = testUuid; }
	public CreateFileTO getFile() { return file; }
	public void setFile(final CreateFileTO file) { this.file = file; }
}
