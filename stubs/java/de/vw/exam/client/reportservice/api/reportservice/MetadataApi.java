// Stand-in for the report service's client library: the metadata endpoint.
package de.vw.exam.client.reportservice.api.reportservice;

import static de.vw.exam.reportservice.common.to.ReportElementKind.METADATA_CATEGORY;
import static de.vw.exam.reportservice.common.to.ReportElementKind.METADATA_ITEM;

import de.vw.exam.client.reportservice.api.CommunicationException;
import de.vw.exam.client.reportservice.api.ReportServiceException;
import de.vw.exam.client.reportservice.api.StandInServer;
import de.vw.exam.reportservice.common.to.MetadataCategoryTO;
import de.vw.exam.reportservice.common.to.MetadataItemTO;

/**
 * Sets the metadata of report elements.
 */
public class MetadataApi {

	private final StandInServer server;

	MetadataApi(final StandInServer server) {
		this.server = server;
	}

	/** Replaces the element's metadata categories by the given ones, with their items and child categories. */
	public void modify(final String user, final Long elementId, final MetadataCategoryTO[] categories)
			throws CommunicationException, ReportServiceException {
		StandInServer.authorize(user);
		server.element(elementId);
		server.removeChildren(elementId, METADATA_CATEGORY);
		int items = 0;
		for (final MetadataCategoryTO category : categories) {
			items += add(elementId, StandInServer.copy(category));
		}
		server.log(user, "metadata.modify " + elementId + ": " + categories.length + " categories, " + items
				+ " items");
	}

	private int add(final Long parentId, final MetadataCategoryTO category) throws ReportServiceException {
		server.add(parentId, category, METADATA_CATEGORY);
		int items = category.getItems().size();
		for (final MetadataItemTO item : category.getItems()) {
			server.add(category.getId(), item, METADATA_ITEM);
			item.setParent(category);
		}
		for (final MetadataCategoryTO child : category.getChildren()) {
			items += add(category.getId(), child);
		}
		return items;
	}
}
