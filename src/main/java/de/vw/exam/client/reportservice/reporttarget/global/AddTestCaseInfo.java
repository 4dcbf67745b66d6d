package de.vw.exam.client.reportservice.reporttarget.global;

import java.util.Date;

/**
 * Info to create a new test case.
 */
public class AddTestCaseInfo {

	/** The name of the test case. */
	private String name;

	/** Description of the test case. */
	private String description;

	/** The valuation. */
	private String valuation;

	/** ID of the test case description. */
	private String testCaseId;

	/** Additional test comment. */
	private String testcomment;

	/** The start time/date. */
	private Date startTime;

	/**
	 * Gets the name.
	 * 
	 * @return The name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name.
	 * 
	 * @param name
	 *            The new name
	 * @return The test case info as function call style
	 */
	public AddTestCaseInfo setName(final String name) {
		// Each setter returns this so calls can be chained. For example, new
		// AddTestCaseInfo().setName("a").setTestCaseId("b") sets both fields. No setter checks its
		// value, so null is stored as given.
		this.name = name;
		return this;
	}

	/**
	 * Gets the description.
	 * 
	 * @return The description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the description.
	 * 
	 * @param description
	 *            The new description
	 * @return The test case info as function call style
	 */
	public AddTestCaseInfo setDescription(final String description) {
		this.description = description;
		return this;
	}

	/**
	 * Gets the valuation.
	 * 
	 * @return The valuation
	 */
	public String getValuation() {
		return valuation;
	}

	/**
	 * Sets the valuation.
	 * 
	 * @param valuation
	 *            The new valuation
	 * @return The test case info as function call style
	 */
	public AddTestCaseInfo setValuation(final String valuation) {
		// The valuation is a free string; no set of allowed values is checked here.
		this.valuation = valuation;
		return this;
	}

	/**
	 * Gets the test case id.
	 * 
	 * @return The test case id
	 */
	public String getTestCaseId() {
		return testCaseId;
	}

	/**
	 * Sets the test case id.
	 * 
	 * @param testCaseId
	 *            The new test case id
	 * @return The test case info as function call style
	 */
	public AddTestCaseInfo setTestCaseId(final String testCaseId) {
		this.testCaseId = testCaseId;
		return this;
	}

	/**
	 * Gets the testcomment.
	 * 
	 * @return The testcomment
	 */
	public String getTestcomment() {
		return testcomment;
	}

	/**
	 * Sets the testcomment.
	 * 
	 * @param testcomment
	 *            The new testcomment
	 * @return The test case info as function call style
	 */
	public AddTestCaseInfo setTestcomment(final String testcomment) {
		this.testcomment = testcomment;
		return this;
	}

	/**
	 * Gets the start time.
	 * 
	 * @return The start time
	 */
	public Date getStartTime() {
		return startTime;
	}

	/**
	 * Sets the start time.
	 * 
	 * @param startTime
	 *            The new start time
	 * @return The test case info as function call style
	 */
	public AddTestCaseInfo setStartTime(final Date startTime) {
		// The Date reference is stored as received, and getStartTime returns that same instance. A
		// later change to the Date by any holder shows up here.
		this.startTime = startTime;
		return this;
	}

}
