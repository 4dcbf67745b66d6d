// Stand-in for the report service's transfer objects: a request to change a test.
package de.vw.exam.reportservice.common.to.modify;

import de.vw.exam.reportservice.common.to.TestTO;

/**
 * The changeable part of a test, starting from the test's current values.
 */
public class ModifyTestTO {
	private String testComment;

	public ModifyTestTO(final TestTO test) {
		this.testComment = test.getTestComment();
	}

	public String getTestComment() { return testComment; }
	public void setTestComment(final String testComment) { this.testComment = testComment; }
}
