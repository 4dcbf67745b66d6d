/*
 * Buffers one thread's open subtest (name, valuation, start time, type, items and queued
 * attachments) until it is sent, then turns it into the matching transfer-object subtype. The
 * subtype is picked from the item labels: a single comment or actual-value item, five items
 * forming an evaluation, or otherwise a free or table subtest.
 */
package de.vw.exam.client.reportservice.reporttarget.direct;

import de.vw.exam.reportservice.common.basetypes.ValuationEnum;
import de.vw.exam.reportservice.common.to.CommentSubtestTO;
import de.vw.exam.reportservice.common.to.EvaluationSubtestTO;
import de.vw.exam.reportservice.common.to.FreeSubtestTO;
import de.vw.exam.reportservice.common.to.SubtestItemTO;
import de.vw.exam.reportservice.common.to.SubtestTO;
import de.vw.exam.reportservice.common.to.TableSubtestTO;
import de.vw.exam.reportservice.common.to.ValueSubtestTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class SubtestInfo {

    private String name;
    private ValuationEnum valuation;
    private Date start;
    private String subtestType;
    private List<SubtestItemTO> subtestItems = new ArrayList<>();
    private List<SubtestAttachmentInfo> attachments = new ArrayList<>();

    public SubtestInfo(String name, ValuationEnum valuation, Date startTime, String subtestType) {
        this.name = name;
        this.valuation = valuation;
        this.start = startTime;
        this.subtestType = subtestType;
    }

    public SubtestTO createSubtest() {
        // The subtype is chosen first; the shared name, valuation and converted start time are set
        // on whichever subtype results.
        SubtestTO to = createSubtest(subtestType, subtestItems);
        to.setName(name);
        to.setValuation(valuation);
        to.setTimestamp(RSUtil.convert(start));
        return to;
    }

    public void addSubtestItem(SubtestItemTO subtestItem) {
        subtestItems.add(subtestItem);
    }

    public void setValuation(ValuationEnum valuation) {
        this.valuation = valuation;
    }

    public List<SubtestAttachmentInfo> getAttachments() {
        return attachments;
    }

    private static SubtestTO createSubtest(String subtestType, List<SubtestItemTO> itemList) {
        // A lone item becomes a comment or value subtest only for those two exact labels; any
        // other single label falls through to a free subtest.
        if (itemList.size() == 1) {
            SubtestItemTO subtestItem = itemList.get(0);
            if ("comment:".equals(subtestItem.getLabel())) {
                CommentSubtestTO to = new CommentSubtestTO();
                to.setComment(subtestItem.getValue());
                return to;
            } else if ("actual-value:".equals(subtestItem.getLabel())) {
                ValueSubtestTO to = new ValueSubtestTO();
                to.setActualValue(subtestItem.getValue());
                return to;
            }
        } else if (itemList.size() == 5) {
            EvaluationSubtestTO to = tryCreateEvaluationSubtest(itemList);
            if (to != null) {
                return to;
            }
        }
        // subtestType must not be null here; only "TABLE_SUBTEST" gives a table subtest, and both
        // keep the items as a plain list.
        FreeSubtestTO to = subtestType.equals("TABLE_SUBTEST") ? new TableSubtestTO() : new FreeSubtestTO();
        to.setItems(itemList);
        return to;
    }

    private static EvaluationSubtestTO tryCreateEvaluationSubtest(List<SubtestItemTO> itemList) {
        // On duplicate labels the later item wins, so five items with a repeated label leave fewer
        // than five keys and cannot pass the check below.
        Map<String, SubtestItemTO> itemMap = itemList.stream().collect(Collectors.toMap(SubtestItemTO::getLabel, Function.identity(), (oldValue, newValue) -> newValue));
        if (itemMap.containsKey("actual-value:")
                && itemMap.containsKey("comment:")
                && itemMap.containsKey("dimension:")
                && itemMap.containsKey("label:")
                && itemMap.containsKey("rated-value:")) {
            EvaluationSubtestTO to = new EvaluationSubtestTO();
            to.setRatedValue(itemMap.get("rated-value:").getValue());
            to.setActualValue(itemMap.get("actual-value:").getValue());
            to.setDimension(itemMap.get("dimension:").getValue());
            to.setComment(itemMap.get("comment:").getValue());
            to.setLabel(itemMap.get("label:").getValue());
            return to;
        }
        // Null makes the caller fall back to a free or table subtest.
        return null;
    }

}
