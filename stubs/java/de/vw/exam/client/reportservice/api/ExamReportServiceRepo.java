// Stand-in for the report service's client library: the holder of the service connection.
package de.vw.exam.client.reportservice.api;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Makes the service set once and hands it out.
 */
public final class ExamReportServiceRepo {

	private static final ExamReportServiceRepo INSTANCE = new ExamReportServiceRepo();

	private IServiceSet services;

	private ExamReportServiceRepo() {
		// singleton
	}

	public static ExamReportServiceRepo getInstance() {
		return INSTANCE;
	}

	/**
	 * @return the service set, made on the first call
	 * @throws CoreException
	 *             when the services cannot be started
	 */
	public synchronized IServiceSet getOrCreate() throws CoreException {
		if (services == null) {
			try {
				services = new StandInServer();
			} catch (final IOException e) {
				throw new CoreException(new Status(IStatus.ERROR, getClass().getPackageName(),
						"Cannot start the report services: " + e.getMessage(), e));
			}
		}
		return services;
	}

	/**
	 * @return the service set made by {@link #getOrCreate()}
	 * @throws IllegalStateException
	 *             before it was made
	 */
	public synchronized IServiceSet get() {
		if (services == null) {
			throw new IllegalStateException("Report services not connected yet");
		}
		return services;
	}
}
