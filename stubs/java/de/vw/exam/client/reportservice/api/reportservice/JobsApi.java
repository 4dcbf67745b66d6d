// Stand-in for the report service's client library: the jobs endpoint.
package de.vw.exam.client.reportservice.api.reportservice;

import de.vw.exam.client.reportservice.api.CommunicationException;
import de.vw.exam.client.reportservice.api.ReportServiceException;
import de.vw.exam.client.reportservice.api.StandInServer;
import de.vw.exam.reportservice.common.to.JobResultTO;
import de.vw.exam.reportservice.common.to.JobTO;

/**
 * Reports on server jobs. The stand-in's jobs run to their end before their id is handed out.
 */
public class JobsApi {

	private final StandInServer server;

	JobsApi(final StandInServer server) {
		this.server = server;
	}

	/** @return the job with its state */
	public JobTO getProgress(final String user, final Long jobId) throws CommunicationException, ReportServiceException {
		StandInServer.authorize(user);
		final JobTO job = server.job(jobId);
		server.log(user, "jobs.getProgress " + jobId + " -> " + job.getState());
		return job;
	}

	/** @return the job's result */
	public JobResultTO getResult(final String user, final Long jobId) throws CommunicationException, ReportServiceException {
		StandInServer.authorize(user);
		final JobResultTO result = server.jobResult(jobId);
		server.log(user, "jobs.getResult " + jobId + " -> " + result.getResult());
		return result;
	}

	/** Cancels the job; a job that has ended stays as it is. */
	public void cancelJob(final String user, final Long jobId) throws CommunicationException, ReportServiceException {
		StandInServer.authorize(user);
		server.log(user, "jobs.cancel " + jobId + ": already " + server.job(jobId).getState());
	}
}
