package de.vw.exam.client.reportservice.reporttarget.xml;

import de.vw.exam.reportservice.common.reportxml.model.MetadataCategoryXml;
import de.vw.exam.reportservice.common.reportxml.model.MetadataItemXml;

import java.util.List;

/**
 * Utility methods to manage reports metadata xml.
 *
 */
public class MetadataUtil {

    private MetadataUtil() {
        // prevent instantiation
    }

    /**
     * Walks the category path one level at a time. For ("A", "B"), it finds or creates A in
     * existing, then B inside A's metadata, and returns B. Missing levels are appended to the live
     * lists, so the caller's list changes. With no categories it returns "(default)" at the root.
     */
    public static MetadataCategoryXml getOrCreateMetadata(List<MetadataCategoryXml> existing, String... category) {
        List<MetadataCategoryXml> currentList = existing;
        MetadataCategoryXml currentCat = null;
        for (String cat : category.length == 0 ? new String[] {""} : category) {
            // Empty category names are stored as "(default)".
            String fixedCat = cat.isEmpty() ? "(default)" : cat;
            boolean found = false;
            for (MetadataCategoryXml current : currentList) {
                if (fixedCat.equals(current.getCategory())) {
                    currentList = current.getMetadata();
                    currentCat = current;
                    found = true;
                    break;
                }
            }
            if (!found) {
                // not found -> create
                currentCat = MetadataCategoryXml.builder().withCategory(fixedCat).build();
                currentList.add(currentCat);
                currentList = currentCat.getMetadata();
            }
        }

        return currentCat;
    }

    /**
     * Returns the first item with this label, or appends a new one. Labels stay unique as long as
     * items are only added here.
     */
    public static MetadataItemXml getOrCreateItem(List<MetadataItemXml> existingItems, String label) {
        for (MetadataItemXml item : existingItems) {
            if (label.equals(item.getLabel())) {
                return item;
            }
        }
        MetadataItemXml newItem = MetadataItemXml.builder().withLabel(label).build();
        existingItems.add(newItem);
        return newItem;
    }
}
