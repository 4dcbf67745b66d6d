// Stand-in for the report service's transfer objects: teach data of a report.
package de.vw.exam.reportservice.common.to;

/**
 * Teach data: where it was taught and the file holding it.
 */
public class TeachdataTO extends ReportElementTO {
	private String identifier;
	private int callstack;
	private String testUuid;
	private FileTO file;

	public String getIdentifier() { return identifier; }
	public void setIdentifier(final String identifier) { this.identifier = identifier; }
	public void setCallstack(final int callstack) { this.callstack = callstack; }
	public void setTestUuid(final String testUuid) { this.testUuid = testUuid; }
	public FileTO getFile() { return file; }
	public void setFile(final FileTO file) { this.file = file; }
}
