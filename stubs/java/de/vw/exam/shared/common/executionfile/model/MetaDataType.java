// Stand-in for the shared execution-file model: the metadata block of a suite.
package de.vw.exam.shared.common.executionfile.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the metadata items of a suite.
 */
public class MetaDataType {

	private final List<MetaDataItemType> metaDataItem = new ArrayList<>();

	/**
	 * @return the live item list
	 */
	public List<MetaDataItemType> getMetaDataItem() {
		return metaDataItem;
	}
}
