// Stand-in for the report service's client library: the projects endpoint.
package de.vw.exam.client.reportservice.api.reportservice;

import static de.vw.exam.reportservice.common.to.ReportElementKind.PROJECT;

import de.vw.exam.client.reportservice.api.CommunicationException;
import de.vw.exam.client.reportservice.api.ReportServiceException;
import de.vw.exam.client.reportservice.api.StandInServer;
import de.vw.exam.reportservice.common.to.ProjectTO;
import de.vw.exam.reportservice.common.to.ReportElementKind;
import de.vw.exam.reportservice.common.to.ReportElementTO;
import de.vw.exam.reportservice.common.to.create.CreateProjectTO;

/**
 * Lists the element tree and creates projects.
 */
public class ProjectsApi {

	private final StandInServer server;

	ProjectsApi(final StandInServer server) {
		this.server = server;
	}

	/** @return the root projects */
	public ReportElementTO[] getRootChildren(final String user) throws CommunicationException, ReportServiceException {
		StandInServer.authorize(user);
		final ReportElementTO[] roots = StandInServer.copies(server.children(null, null));
		server.log(user, "projects.getRootChildren -> " + roots.length + " projects");
		return roots;
	}

	/** @return the element's children of the kind, or all of them when the kind is null */
	public ReportElementTO[] getChildren(final String user, final Long parentId, final ReportElementKind kind)
			throws CommunicationException, ReportServiceException {
		StandInServer.authorize(user);
		server.element(parentId);
		final ReportElementTO[] children = StandInServer.copies(server.children(parentId, kind));
		server.log(user, "projects.getChildren of " + parentId + " (" + (kind == null ? "all" : kind) + ") -> "
				+ children.length);
		return children;
	}

	/** Creates a project under a project. */
	public ProjectTO create(final String user, final Long parentId, final CreateProjectTO create)
			throws CommunicationException, ReportServiceException {
		StandInServer.authorize(user);
		final ProjectTO project = new ProjectTO();
		project.setName(create.getName());
		project.setDescription(create.getDescription());
		server.add(parentId, project, PROJECT, PROJECT);
		server.log(user, "projects.create '" + project.getName() + "' under " + parentId + " -> " + project.getId());
		return StandInServer.copy(project);
	}
}
