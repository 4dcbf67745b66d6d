/*
 * Static helpers for placing reports. One reads a dot-separated project path from a test suite's
 * metadata. The other finds a project by name under a parent and creates it when none exists.
 */
package de.vw.exam.client.reportservice.reporttarget;

import de.vw.exam.client.reportservice.api.CommunicationException;
import de.vw.exam.client.reportservice.api.ReportServiceException;
import de.vw.exam.client.reportservice.api.reportservice.ProjectsApi;
import de.vw.exam.reportservice.common.to.ProjectTO;
import de.vw.exam.reportservice.common.to.ReportElementKind;
import de.vw.exam.reportservice.common.to.ReportElementTO;
import de.vw.exam.reportservice.common.to.create.CreateProjectTO;
import de.vw.exam.shared.common.executionfile.model.MetaDataItemType;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;

public class StoragePathProvider {

	// Utility class
	private StoragePathProvider() {
	}

	public static String[] getPathFromSuite(final TestSuiteType suite) {
		if (suite.getMetaData() == null) {
			return null;
		}

		// Only the first item labelled reportservice_report_path counts. Missing metadata, no such
		// item, or a blank value all return null.
		final MetaDataItemType item = suite.getMetaData().getMetaDataItem().stream()
				.filter(s -> "reportservice_report_path".equals(s.getLabel())).findFirst().orElse(null);

		if ((item != null) && (item.getValue() != null) && !item.getValue().trim().isEmpty()) {
			final String value = item.getValue();

			// Splits on literal dots, so "A.B.C" gives [A, B, C] and "A..B" keeps an empty middle
			// segment. The value is not trimmed first, and split drops trailing empty segments, so
			// "..." yields an empty array and null is returned.
			final String[] path = value.split("\\.");
			if (path.length > 0) {
				return path;
			}
		}

		return null;
	}

	public static Long findOrCreateProject(final String authorizingUser, final ProjectsApi pApi, final Long parentId,
			final String name, final String description)
			throws CommunicationException, ReportServiceException {
		// Matches by exact, case-sensitive name among the parent's project children and returns
		// the first match's id. Only when nothing matches is a new project created, and only then
		// is the description used.
		final ReportElementTO[] children = pApi.getChildren(authorizingUser, parentId, ReportElementKind.PROJECT);
		for (final ReportElementTO child : children) {
			if ((child instanceof ProjectTO) && name.equals(((ProjectTO) child).getName())) {
				return child.getId();
			}
		}
		// element not found
		final CreateProjectTO createProjectTO = new CreateProjectTO();
		createProjectTO.setName(name);
		createProjectTO.setDescription(description);
		final ProjectTO newProject = pApi.create(authorizingUser, parentId, createProjectTO);
		return newProject.getId();
	}

}
