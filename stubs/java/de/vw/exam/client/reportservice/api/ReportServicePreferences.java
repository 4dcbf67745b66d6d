// Stand-in for the report service's client library: its preferences, read from system properties.
package de.vw.exam.client.reportservice.api;

/**
 * The report service client's settings.
 */
public class ReportServicePreferences {

	/**
	 * @return the folder for local reports (system property reportservice.localStoragePath), null when unset
	 */
	public String getLocalStoragePath() {
		return System.getProperty("reportservice.localStoragePath");
	}
}
