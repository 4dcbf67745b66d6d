// Stand-in for the report service's client library: the reports endpoint.
package de.vw.exam.client.reportservice.api.reportservice;

import static de.vw.exam.reportservice.common.to.ReportElementKind.PROJECT;
import static de.vw.exam.reportservice.common.to.ReportElementKind.REPORT;

import de.vw.exam.client.reportservice.api.CommunicationException;
import de.vw.exam.client.reportservice.api.MessageDigestProvider;
import de.vw.exam.client.reportservice.api.ReportServiceException;
import de.vw.exam.client.reportservice.api.StandInServer;
import de.vw.exam.client.utilities.rpc.security.AuthenticationException;
import de.vw.exam.reportservice.common.reportxml.control.ReportXmlReader;
import de.vw.exam.reportservice.common.reportxml.model.ReportXml;
import de.vw.exam.reportservice.common.basetypes.JobState;
import de.vw.exam.reportservice.common.to.FileTO;
import de.vw.exam.reportservice.common.to.ReportElementTO;
import de.vw.exam.reportservice.common.to.ReportTO;
import de.vw.exam.reportservice.common.to.create.CreateFileTO;
import de.vw.exam.reportservice.common.to.create.CreateReportTO;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Creates, imports and finalizes reports.
 */
public class ReportsApi {

	private final StandInServer server;

	ReportsApi(final StandInServer server) {
		this.server = server;
	}

	/** Creates a report in a project. */
	public ReportTO create(final String user, final Long projectId, final CreateReportTO create)
			throws CommunicationException, AuthenticationException, ReportServiceException {
		StandInServer.authenticate(user);
		final ReportTO report = new ReportTO();
		report.setName(create.getName());
		report.setDescription(create.getDescription());
		report.setStarttime(create.getStarttime());
		report.setTestSuiteUuid(create.getTestSuiteUuid());
		server.add(projectId, report, REPORT, PROJECT);
		server.log(user, "reports.create '" + report.getName() + "' under " + projectId + " -> " + report.getId());
		return StandInServer.copy(report);
	}

	/** Registers the report's log file. */
	public FileTO createLogfile(final String user, final Long reportId, final CreateFileTO create)
			throws CommunicationException, AuthenticationException, ReportServiceException {
		StandInServer.authenticate(user);
		server.element(reportId, REPORT);
		final FileTO file = server.addFile(reportId, create);
		server.log(user, "reports.createLogfile " + file.getKey() + " for " + reportId + " -> " + file.getId());
		return StandInServer.copy(file);
	}

	/**
	 * Imports a report XML: creates the report and its tree in the project.
	 *
	 * @return the report, then a file to upload for each file reference in document order, the log file first
	 */
	public ReportElementTO[] importXmlReport(final String user, final Long projectId, final InputStream xml)
			throws CommunicationException, ReportServiceException {
		StandInServer.authorize(user);
		final ReportXml report;
		try {
			report = new ReportXmlReader(xml).readReportXml();
		} catch (final IOException e) {
			throw new ReportServiceException("Cannot import the report XML: " + e.getMessage());
		}
		final ReportElementTO[] answer;
		try {
			answer = new ReportImport(server, user).run(projectId, report);
		} catch (final AuthenticationException e) {
			throw new ReportServiceException(e.getMessage());
		}
		server.log(user, "reports.importXml '" + report.getName() + "' under " + projectId + " -> " + answer[0].getId()
				+ " with " + (answer.length - 1) + " files");
		return answer;
	}

	/**
	 * Finalizes the report: the hash list must be signed by the trust service, and every file of the report must be
	 * uploaded with the hash listed for its key. The job ends FINISHED, or ABORTED with the first mismatch as result.
	 *
	 * @return the job's id
	 */
	public Long finalizeReport(final String user, final Long reportId, final String signedHashes)
			throws CommunicationException, ReportServiceException {
		StandInServer.authorize(user);
		final ReportTO report = (ReportTO) server.element(reportId, REPORT);
		final String mismatch = check(reportId, signedHashes);
		report.setState(mismatch == null ? JobState.FINISHED : JobState.ABORTED);
		final Long jobId = server.addJob(report.getState(),
				mismatch == null ? "Report " + reportId + " finalized" : mismatch);
		server.log(user, "reports.finalize " + reportId + " -> job " + jobId + " " + report.getState()
				+ (mismatch == null ? "" : ": " + mismatch));
		return jobId;
	}

	private String check(final Long reportId, final String signedHashes) throws CommunicationException {
		final Map<String, String> listed = new HashMap<>();
		try {
			for (final String line : server.verify(signedHashes).split("\n")) {
				final int at = line.indexOf('=');
				if (at > 0) {
					listed.put(line.substring(0, at), line.substring(at + 1));
				}
			}
		} catch (final ReportServiceException e) {
			return e.getMessage();
		}
		for (final FileTO file : server.files(reportId)) {
			final Path copy = server.file(file.getBucketName(), file.getKey());
			if (!Files.isRegularFile(copy)) {
				return "File " + file.getKey() + " was not uploaded";
			}
			if (!listed.containsKey(file.getKey())) {
				return "No signed hash for file " + file.getKey();
			}
			if (!listed.get(file.getKey()).equals(hash(copy))) {
				return "File " + file.getKey() + " does not match its signed hash";
			}
		}
		return null;
	}

	private static String hash(final Path file) throws CommunicationException {
		try {
			return Base64.getEncoder().encodeToString(MessageDigestProvider.getDigest().digest(Files.readAllBytes(file)));
		} catch (final IOException e) {
			throw new CommunicationException("Cannot read " + file + ": " + e.getMessage(), e);
		}
	}
}
