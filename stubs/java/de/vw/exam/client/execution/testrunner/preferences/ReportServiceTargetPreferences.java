// Stand-in for the host test runner's ReportService target settings, read from system properties.
package de.vw.exam.client.execution.testrunner.preferences;

/**
 * The ReportService target settings; each getter reads its system property at the call.
 */
public class ReportServiceTargetPreferences {

	/** @return reportservice.target.active, default true */
	public boolean isReportServiceTargetActive() {
		return Boolean.parseBoolean(System.getProperty("reportservice.target.active", "true"));
	}

	/** @return reportservice.localStorage.active, default false */
	public boolean isLocalStorageActive() {
		return Boolean.parseBoolean(System.getProperty("reportservice.localStorage.active", "false"));
	}

	/** @return reportservice.target.projectId; 0 (none) when unset or not a number */
	public long getTargetProjectId() {
		try {
			return Long.parseLong(System.getProperty("reportservice.target.projectId", "0").trim());
		} catch (final NumberFormatException e) {
			return 0L;
		}
	}

	/** @return reportservice.target.projectName, or null when unset */
	public String getTargetProjectName() {
		return System.getProperty("reportservice.target.projectName");
	}
}
