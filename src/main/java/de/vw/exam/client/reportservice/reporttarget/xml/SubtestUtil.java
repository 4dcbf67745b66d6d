package de.vw.exam.client.reportservice.reporttarget.xml;

import de.vw.exam.reportservice.common.reportxml.model.SubtestItemXml;
import de.vw.exam.reportservice.common.reportxml.model.SubtestTypeXmlEnum;
import de.vw.exam.reportservice.common.reportxml.model.SubtestXml;

import java.util.List;

/**
 * Subtest util where the subtest type is set
 */
public class SubtestUtil {

    private SubtestUtil() {
        // No instances of utility classes allowed
    }

    /**
     * Sets the subtest type according to the subtestItems in the given subtest
     * @param subtest the subtest whose type is updated
     */
    public static void updateSubtestType(SubtestXml subtest) {
        List<SubtestItemXml> itemList = subtest.getSubtestItems();
        // A single item with any other key falls through to FREE_SUBTEST.
        if (itemList.size() == 1) { // Can be only COMMENT_SUBTEST, VALUE_SUBTEST or FREE_SUBTEST
            SubtestItemXml subtestItem = itemList.get(0);
            if ("comment:".equals(subtestItem.getKey())) {
                subtest.setType(SubtestTypeXmlEnum.COMMENT_SUBTEST); // Has only a comment
                return;
            } else if ("actual-value:".equals(subtestItem.getKey())) {
                subtest.setType(SubtestTypeXmlEnum.VALUE_SUBTEST); // Has only a value (aka. simple subtest)
                return;
            }
        }
        else if (itemList.size() == 5) {
            SubtestItemXml label = itemList.get(0);
            SubtestItemXml value = itemList.get(1);
            SubtestItemXml rated = itemList.get(2);
            SubtestItemXml dimension = itemList.get(3);
            SubtestItemXml comment = itemList.get(4);
            // Keys must appear in exactly this order; the same keys in another order fall through.
            if ("label:".equals(label.getKey()) 
                    && "actual-value:".equals(value.getKey())
                    && "rated-value:".equals(rated.getKey()) 
                    && "dimension:".equals(dimension.getKey())
                    && "comment:".equals(comment.getKey())) {
                subtest.setType(SubtestTypeXmlEnum.EVALUATION_SUBTEST);
                return;
            }
        }
        // Also reached for an empty item list.
        if (subtest.getType() != SubtestTypeXmlEnum.TABLE_SUBTEST) {
            subtest.setType(SubtestTypeXmlEnum.FREE_SUBTEST);
        }
    }

    public static SubtestTypeXmlEnum map(String stringType) {
        // Needed because switching on a null String throws NullPointerException. Null and unknown
        // names both give FREE_SUBTEST.
        if (stringType == null) {
            return SubtestTypeXmlEnum.FREE_SUBTEST;
        }
        switch (stringType) {
        case "SIMPLE_SUBTEST":
            return SubtestTypeXmlEnum.VALUE_SUBTEST;
        case "COMMENT_SUBTEST":
            return SubtestTypeXmlEnum.COMMENT_SUBTEST;
        case "TABLE_SUBTEST":
            return SubtestTypeXmlEnum.TABLE_SUBTEST;
        case "FREE_SUBTEST":
            return SubtestTypeXmlEnum.FREE_SUBTEST;
        case "NEW_SUBTEST":
            return SubtestTypeXmlEnum.EVALUATION_SUBTEST;
        default:
            return SubtestTypeXmlEnum.FREE_SUBTEST;
        }
    }

}
