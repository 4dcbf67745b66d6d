// Stand-in for the report service's common library: report XML model, a metadata category.
package de.vw.exam.reportservice.common.reportxml.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A named metadata category holding items and child categories. Lists are live and never null.
 */
public class MetadataCategoryXml {

	private String category;
	private List<MetadataItemXml> metadataItem = new ArrayList<>();
	private List<MetadataCategoryXml> metadata = new ArrayList<>();

	private MetadataCategoryXml() {
		// for JAXB and the builder
	}

	/**
	 * @return a builder for a new MetadataCategoryXml
	 */
	public static Builder builder() {
		return new Builder();
	}

	public String getCategory() { return category; }
	public List<MetadataItemXml> getMetadataItem() { return metadataItem; }
	public List<MetadataCategoryXml> getMetadata() { return metadata; }

	/**
	 * Builds a MetadataCategoryXml.
	 */
	public static final class Builder {

		private final MetadataCategoryXml built = new MetadataCategoryXml();

		public Builder withCategory(final String category) { built.category = category; return this; }

		/**
		 * @return the built MetadataCategoryXml
		 */
		public MetadataCategoryXml build() {
			return built;
		}
	}
}
