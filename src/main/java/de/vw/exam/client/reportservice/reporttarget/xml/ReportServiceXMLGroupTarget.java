/*
 * Builds one test group node of the report xml while a test run reports into it. initGroup creates
 * the group with INFO valuations and zero duration and attaches it to the parent report or group.
 * addGroup and addTest then hand out child targets whose parent is this group, so those calls must
 * follow initGroup. closeGroup rolls the children's valuations and durations up into the group,
 * and xml errors go to the reporter set by init instead of being thrown.
 */
package de.vw.exam.client.reportservice.reporttarget.xml;

import de.vw.exam.client.execution.testrunner.testrun.report.AbstractTestGroupReportTarget;
import de.vw.exam.client.execution.testrunner.testrun.report.IReportTarget;
import de.vw.exam.client.reportservice.reporttarget.ErrorReporter;
import de.vw.exam.client.reportservice.reporttarget.FileHandler;
import de.vw.exam.client.reportservice.reporttarget.global.IReportServiceGroupTarget;
import de.vw.exam.client.reportservice.reporttarget.global.IReportServiceTestTarget;
import de.vw.exam.reportservice.common.reportxml.model.GroupXml;
import de.vw.exam.reportservice.common.reportxml.model.TestXml;
import de.vw.exam.reportservice.common.reportxml.model.ValuationXmlEnum;

import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;
import java.util.Date;

/**
 * ReportService report target that builds the xml of a test group.
 */
public class ReportServiceXMLGroupTarget extends AbstractTestGroupReportTarget
        implements IReportServiceGroupTarget {

    /**
     * initGroup attaches the new group here; any target made by repeatGroup shares this same
     * parent.
     */
    private final Parent parent;

    private ErrorReporter errorReporter;

    private GroupXml groupXml;

    /**
     * Constructor.
     */
    public ReportServiceXMLGroupTarget(Parent parent, IReportTarget reportTarget, String reportPath) {
        super(reportTarget, reportPath);
        this.parent = parent;
    }

    @Override
    public void init(FileHandler fHandler, ErrorReporter errorReporter) {
        this.errorReporter = errorReporter;
    }

    public void initGroup(String name, String id, String description, Date startTime) {
        try {
            // The start time is converted in the machine's default zone, so the xml timestamp
            // carries that local offset.
            ZonedDateTime d = ZonedDateTime.ofInstant(startTime.toInstant(), ZoneId.systemDefault());
            // Starts as zero, "PT0S"; closeGroup replaces it with the sum of the children's
            // durations.
            String duration = Duration.ofMillis(0).toString();

            groupXml = GroupXml.builder()
                    .withDescription(description)
                    .withDuration(duration)
                    .withFinalValuation(ValuationXmlEnum.INFO)
                    .withInitialvaluation(ValuationXmlEnum.INFO)
                    .withName(name)
                    .withStarttime(d)
                    .build();

            parent.add(groupXml);

        } catch (RuntimeException e) {
            errorReporter.handleXmlError(e);
        }
    }

    public void closeGroup(String duration) {
        try {
            // Call this after all children are closed, since it reads their stored durations and
            // valuations from the xml.
            updateValuationAndDuration();
        } catch (RuntimeException e) {
            errorReporter.handleXmlError(e);
        }
    }

    @Override
    public IReportServiceGroupTarget addGroup() {
        Parent newParent = new Parent(groupXml);
        return new ReportServiceXMLGroupTarget(newParent, reportTarget, reportPath);
    }

    @Override
    public IReportServiceTestTarget addTest() {
        Parent newParent = new Parent(groupXml);
        return new ReportServiceXMLTestTarget(newParent, reportTarget);
    }

    @Override
    public IReportServiceTestTarget addAdminTest() {
        return addTest();
    }

    @Override
    public IReportServiceGroupTarget repeatGroup() {
        // Reuses this target's parent, so the repeated run becomes a sibling group beside the
        // first one, not a child of it.
        return new ReportServiceXMLGroupTarget(parent, reportTarget, reportPath);
    }

    /** Update the valuation of the group with the highest valuation of its children and sum up their durations. */
    private void updateValuationAndDuration() {       
        // Starts from the group's own initial valuation, so the result is never lower than that.
        // The later-declared enum constant wins each comparison: a group at INFO with one test
        // whose valuation has a higher ordinal takes that test's valuation.
        ValuationXmlEnum valuation = groupXml.getInitialvaluation();
        Duration totalDuration = Duration.ofSeconds(0);

        for (Object child : groupXml.getGroupOrTestCase()) {
            // Children of any other type count as INFO and add no time.
            ValuationXmlEnum childVal = ValuationXmlEnum.INFO;
            if (child instanceof GroupXml) {
                GroupXml group = (GroupXml) child;
                childVal = group.getInitialvaluation();
                totalDuration = addDuration(totalDuration, group.getDuration());

            } else if (child instanceof TestXml) {
                TestXml test = (TestXml) child;
                childVal = test.getInitialValuation();
                totalDuration = addDuration(totalDuration, test.getDuration());
            }

            if (childVal.ordinal() > valuation.ordinal()) {
                valuation = childVal;
            }
        }
        groupXml.setInitialvaluation(valuation);
        groupXml.setFinalValuation(valuation);
        groupXml.setDuration(totalDuration.toString());
    }

    /**
     * Durations are ISO-8601 text. For example, children with "PT1.5S" and "PT2S" sum to "PT3.5S",
     * while text that fails to parse leaves the total unchanged.
     */
    private static Duration addDuration(Duration base, String toAdd) {
        Duration total = base;
        try {
            Duration d = Duration.parse(toAdd);
            total = total.plus(d);
        } catch (DateTimeParseException e) {
            // unparseable durations are ignored
        }
        
        return total;
    }
}
