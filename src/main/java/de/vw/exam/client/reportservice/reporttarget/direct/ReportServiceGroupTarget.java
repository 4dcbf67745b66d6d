/*
 * Represents one test group in the direct report service tree and acts as parent for nested groups
 * and tests. init must run before initGroup, because it supplies the error reporter and
 * authorizing user that initGroup uses. initGroup creates the group on the service under the
 * parent's id with the next ordinal from the parent; until then getId returns null. Child ordinals
 * count from 0 for each group and are reset by repeatGroup, which also drops the created group so
 * the next initGroup creates a new one.
 */
package de.vw.exam.client.reportservice.reporttarget.direct;

import de.vw.exam.client.execution.testrunner.api.util.TestrunUserUtil;
import de.vw.exam.client.execution.testrunner.testrun.report.AbstractTestGroupReportTarget;
import de.vw.exam.client.reportservice.api.CommunicationException;
import de.vw.exam.client.reportservice.api.ExamReportServiceRepo;
import de.vw.exam.client.reportservice.api.ReportServiceException;
import de.vw.exam.client.reportservice.api.reportservice.GroupsApi;
import de.vw.exam.client.reportservice.reporttarget.ErrorReporter;
import de.vw.exam.client.reportservice.reporttarget.FileHandler;
import de.vw.exam.client.reportservice.reporttarget.global.IReportServiceGroupTarget;
import de.vw.exam.client.reportservice.reporttarget.global.IReportServiceTestTarget;
import de.vw.exam.client.utilities.rpc.security.AuthenticationException;
import de.vw.exam.reportservice.common.to.GroupTO;
import de.vw.exam.reportservice.common.to.create.CreateGroupTO;

import java.time.ZonedDateTime;
import java.util.Date;

public class ReportServiceGroupTarget extends AbstractTestGroupReportTarget
	implements IReportServiceGroupTarget, IReportServiceDirectParent {
	private final IReportServiceDirectParent parent;
	private ErrorReporter errorReporter;
	/**
	 * Ordinal handed to the next child: the first child gets 0, the second 1.
	 */
	private int childOrdinal = 0;
	private GroupTO group;
	private String authorizingUser;

	protected ReportServiceGroupTarget(final IReportServiceDirectParent parent, final String reportPath) {
		super(parent.getReportTarget(), reportPath);
		this.parent = parent;
	}

	@Override
	public void init(final FileHandler fHandler, final ErrorReporter reporter) {
		this.errorReporter = reporter;
		// The user is looked up once here and reused for every service call of this group.
		this.authorizingUser = TestrunUserUtil.getAuthorizingUserForReporting();
	}

	@Override
	public Long getId() {
		return this.group == null ? null : this.group.getId();
	}

	@Override
	public int nextOrdinal() {
		return this.childOrdinal++;
	}

	public void initGroup(final String name, final String id, final String description, final Date start) {
		try {
			final ZonedDateTime time = RSUtil.convert(start);

			final CreateGroupTO to = TransferObjectFactory.createCreateGroup(name, description, time,
				this.parent.nextOrdinal());

			final GroupsApi api = ExamReportServiceRepo.getInstance().get().reportService().groupsApi();
			this.group = api.create(this.authorizingUser, this.parent.getId(), to);

		} catch (CommunicationException | AuthenticationException | ReportServiceException e) {
			// Failures are reported, not rethrown, so the group field keeps its previous value,
			// null after construction or repeatGroup.
			this.errorReporter.handleDirectError(e);
		}
	}

	public void closeGroup(final String duration) {
		// Nothing to do when the group is closed.
	}

	@Override
	public IReportServiceGroupTarget addGroup() {
		// Nested groups share this group's report path.
		return new ReportServiceGroupTarget(this, this.reportPath);
	}

	@Override
	public ReportServiceTestTarget addTest() {
		return new ReportServiceTestTarget(this, false);
	}

	@Override
	public IReportServiceTestTarget addAdminTest() {
		return new ReportServiceTestTarget(this, true);
	}

	@Override
	public IReportServiceGroupTarget repeatGroup() {
		this.childOrdinal = 0; // Reset the child ordinal
		this.group = null;
		return this;
	}
}
