// Stand-in for the report service's client library: the attachments endpoint.
package de.vw.exam.client.reportservice.api.reportservice;

import static de.vw.exam.reportservice.common.to.ReportElementKind.ATTACHMENT;
import static de.vw.exam.reportservice.common.to.ReportElementKind.GROUP;
import static de.vw.exam.reportservice.common.to.ReportElementKind.REPORT;
import static de.vw.exam.reportservice.common.to.ReportElementKind.SUBTEST;
import static de.vw.exam.reportservice.common.to.ReportElementKind.TEST;

import de.vw.exam.client.reportservice.api.CommunicationException;
import de.vw.exam.client.reportservice.api.ReportServiceException;
import de.vw.exam.client.reportservice.api.StandInServer;
import de.vw.exam.client.utilities.rpc.security.AuthenticationException;
import de.vw.exam.reportservice.common.to.AttachmentWithFileTO;
import de.vw.exam.reportservice.common.to.create.CreateAttachmentTO;

/**
 * Adds attachments to reports, groups, tests and subtests.
 */
public class AttachmentsApi {

	private final StandInServer server;

	AttachmentsApi(final StandInServer server) {
		this.server = server;
	}

	/** @return the created attachment with its file to upload */
	public AttachmentWithFileTO create(final String user, final Long parentId, final CreateAttachmentTO create)
			throws CommunicationException, AuthenticationException, ReportServiceException {
		StandInServer.authenticate(user);
		final AttachmentWithFileTO attachment = new AttachmentWithFileTO();
		attachment.setName(create.getName());
		attachment.setDescription(create.getDescription());
		server.add(parentId, attachment, ATTACHMENT, REPORT, GROUP, TEST, SUBTEST);
		attachment.setFile(server.addFile(attachment.getId(), create.getFile()));
		server.log(user, "attachments.create '" + attachment.getName() + "' under " + parentId + " -> "
				+ attachment.getId() + ", file " + attachment.getFile().getKey());
		return StandInServer.copy(attachment);
	}
}
