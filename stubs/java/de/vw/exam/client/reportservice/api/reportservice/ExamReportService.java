// Stand-in for the report service's client library: the report service and its endpoints.
package de.vw.exam.client.reportservice.api.reportservice;

import de.vw.exam.client.reportservice.api.StandInServer;

/**
 * The report service's endpoints, each served by the in-process stand-in.
 */
public class ExamReportService {

	private final ReportsApi reports;
	private final ProjectsApi projects;
	private final GroupsApi groups;
	private final TestsApi tests;
	private final SubtestsApi subtests;
	private final ErrorsApi errors;
	private final MetadataApi metadata;
	private final ModelmessagesApi modelmessages;
	private final StatisticdataApi statisticdata;
	private final TeachdataApi teachdata;
	private final AttachmentsApi attachments;
	private final MeasurementsApi measurements;
	private final MeasureviewsApi measureviews;
	private final JobsApi jobs;

	/**
	 * @param server
	 *            the stand-in doing the work
	 */
	public ExamReportService(final StandInServer server) {
		reports = new ReportsApi(server);
		projects = new ProjectsApi(server);
		groups = new GroupsApi(server);
		tests = new TestsApi(server);
		subtests = new SubtestsApi(server);
		errors = new ErrorsApi(server);
		metadata = new MetadataApi(server);
		modelmessages = new ModelmessagesApi(server);
		statisticdata = new StatisticdataApi(server);
		teachdata = new TeachdataApi(server);
		attachments = new AttachmentsApi(server);
		measurements = new MeasurementsApi(server);
		measureviews = new MeasureviewsApi(server);
		jobs = new JobsApi(server);
	}

	public ReportsApi reportsApi() { return reports; }
	public ProjectsApi projectsApi() { return projects; }
	public GroupsApi groupsApi() { return groups; }
	public TestsApi testsApi() { return tests; }
	public SubtestsApi subtestsApi() { return subtests; }
	public ErrorsApi errorsApi() { return errors; }
	public MetadataApi metadataApi() { return metadata; }
	public ModelmessagesApi modelmessagesApi() { return modelmessages; }
	public StatisticdataApi statisticdataApi() { return statisticdata; }
	public TeachdataApi teachdataApi() { return teachdata; }
	public AttachmentsApi attachmentsApi() { return attachments; }
	public MeasurementsApi measurementsApi() { return measurements; }
	public MeasureviewsApi measureviewsApi() { return measureviews; }
	public JobsApi jobsApi() { return jobs; }
}
