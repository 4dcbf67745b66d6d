package de.vw.exam.client.reportservice.reporttarget.xml;

import de.vw.exam.reportservice.common.reportxml.model.GroupXml;
import de.vw.exam.reportservice.common.reportxml.model.ReportXml;
import de.vw.exam.reportservice.common.reportxml.model.TestXml;

/**
 * Holds either a {@link ReportXml} or a {@link GroupXml} as parent.
 */
public class Parent {
    /**
     * Exactly one of report and group is set, depending on the constructor used.
     */
    private final ReportXml report;
    private final GroupXml group;

    /**
     * Constructor
     */
    public Parent(ReportXml report) {
        this.report = report;
        this.group = null;
    }

    /**
     * Constructor
     */
    public Parent(GroupXml group) {
        this.report = null;
        this.group = group;
    }

    /**
     * Adds a new group to the current parent.
     */
    public void add(GroupXml newGroup) {
        // Under a report, a group goes into its top-level groups. Under a group, it shares one
        // ordered list with tests.
        if (report != null) {
            report.getGroups().add(newGroup);
        } else {
            group.getGroupOrTestCase().add(newGroup);
        }
    }

    /**
     * Adds a new test to the current parent.
     */
    public void add(TestXml newTest) {
        if (report  != null) {
            // Tests must sit inside a group, so a parent wrapping a report rejects them.
            throw new IllegalArgumentException("Tests cannot be added to Report directly");
        } else {
            group.getGroupOrTestCase().add(newTest);
        }
    }
}
