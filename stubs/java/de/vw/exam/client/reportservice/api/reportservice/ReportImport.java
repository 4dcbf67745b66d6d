// Stand-in for the report service's servers: the import of a report XML into the element tree.
package de.vw.exam.client.reportservice.api.reportservice;

import de.vw.exam.client.reportservice.api.CommunicationException;
import de.vw.exam.client.reportservice.api.ReportServiceException;
import de.vw.exam.client.reportservice.api.StandInServer;
import de.vw.exam.client.utilities.rpc.security.AuthenticationException;
import de.vw.exam.reportservice.common.basetypes.MeasurementType;
import de.vw.exam.reportservice.common.basetypes.MeasureviewMode;
import de.vw.exam.reportservice.common.basetypes.ValuationEnum;
import de.vw.exam.reportservice.common.reportxml.model.AttachmentXml;
import de.vw.exam.reportservice.common.reportxml.model.ErrorXml;
import de.vw.exam.reportservice.common.reportxml.model.FileRefXml;
import de.vw.exam.reportservice.common.reportxml.model.GroupXml;
import de.vw.exam.reportservice.common.reportxml.model.MeasurementTypeXmlEnum;
import de.vw.exam.reportservice.common.reportxml.model.MeasurementXml;
import de.vw.exam.reportservice.common.reportxml.model.MeasureviewXml;
import de.vw.exam.reportservice.common.reportxml.model.MetadataCategoryXml;
import de.vw.exam.reportservice.common.reportxml.model.MetadataItemXml;
import de.vw.exam.reportservice.common.reportxml.model.ModelMessageXml;
import de.vw.exam.reportservice.common.reportxml.model.ReportXml;
import de.vw.exam.reportservice.common.reportxml.model.SignalSystemXml;
import de.vw.exam.reportservice.common.reportxml.model.SignalXml;
import de.vw.exam.reportservice.common.reportxml.model.SignalviewXml;
import de.vw.exam.reportservice.common.reportxml.model.StatisticdataItemXml;
import de.vw.exam.reportservice.common.reportxml.model.SubtestItemXml;
import de.vw.exam.reportservice.common.reportxml.model.SubtestTypeXmlEnum;
import de.vw.exam.reportservice.common.reportxml.model.SubtestXml;
import de.vw.exam.reportservice.common.reportxml.model.TeachdataItemXml;
import de.vw.exam.reportservice.common.reportxml.model.TestTypeXmlEnum;
import de.vw.exam.reportservice.common.reportxml.model.TestXml;
import de.vw.exam.reportservice.common.reportxml.model.TraceCursorXml;
import de.vw.exam.reportservice.common.reportxml.model.ValuationXmlEnum;
import de.vw.exam.reportservice.common.to.CommentSubtestTO;
import de.vw.exam.reportservice.common.to.EvaluationSubtestTO;
import de.vw.exam.reportservice.common.to.FreeSubtestTO;
import de.vw.exam.reportservice.common.to.MVMeasureviewCTO;
import de.vw.exam.reportservice.common.to.MVSignalSystemTO;
import de.vw.exam.reportservice.common.to.MVSignalViewTO;
import de.vw.exam.reportservice.common.to.MVTraceCursorTO;
import de.vw.exam.reportservice.common.to.MeasurementWithSignalsTO;
import de.vw.exam.reportservice.common.to.MetadataCategoryTO;
import de.vw.exam.reportservice.common.to.MetadataItemTO;
import de.vw.exam.reportservice.common.to.ModelMessageTO;
import de.vw.exam.reportservice.common.to.ReportElementTO;
import de.vw.exam.reportservice.common.to.SignalTO;
import de.vw.exam.reportservice.common.to.StatisticdataTO;
import de.vw.exam.reportservice.common.to.SubtestItemTO;
import de.vw.exam.reportservice.common.to.SubtestTO;
import de.vw.exam.reportservice.common.to.TableSubtestTO;
import de.vw.exam.reportservice.common.to.ValueSubtestTO;
import de.vw.exam.reportservice.common.to.create.CreateAttachmentTO;
import de.vw.exam.reportservice.common.to.create.CreateErrorTO;
import de.vw.exam.reportservice.common.to.create.CreateFileTO;
import de.vw.exam.reportservice.common.to.create.CreateGroupTO;
import de.vw.exam.reportservice.common.to.create.CreateMeasurementTO;
import de.vw.exam.reportservice.common.to.create.CreateMeasureviewTO;
import de.vw.exam.reportservice.common.to.create.CreateReportTO;
import de.vw.exam.reportservice.common.to.create.CreateSignalTO;
import de.vw.exam.reportservice.common.to.create.CreateTeachdataTO;
import de.vw.exam.reportservice.common.to.create.CreateTestTO;
import de.vw.exam.reportservice.common.to.modify.FinalizeTestTO;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates a report and its tree from a report XML through the report service's endpoints, collecting the files the
 * client has to upload. A failed import removes the report again.
 */
class ReportImport {

	private final StandInServer server;
	private final ExamReportService service;
	private final String user;
	private final List<ReportElementTO> answer = new ArrayList<>();
	private Long reportId;

	ReportImport(final StandInServer server, final String user) {
		this.server = server;
		this.service = server.reportService();
		this.user = user;
	}

	/** @return the report, then a file for each file reference in document order, the report's log file first */
	ReportElementTO[] run(final Long projectId, final ReportXml xml)
			throws CommunicationException, AuthenticationException, ReportServiceException {
		final CreateReportTO create = new CreateReportTO();
		create.setName(xml.getName());
		create.setDescription(xml.getDescription());
		create.setStarttime(xml.getStarttime());
		create.setTestSuiteUuid(xml.getTestsuite());
		answer.add(service.reportsApi().create(user, projectId, create));
		reportId = answer.get(0).getId();
		try {
			if (xml.getLogFile() != null) {
				answer.add(service.reportsApi().createLogfile(user, reportId, file(xml.getLogFile())));
			}
			metadata(reportId, xml.getMetadata());
			int ordinal = 0;
			for (final GroupXml group : xml.getGroups()) {
				group(reportId, group, ordinal++);
			}
			attachments(reportId, xml.getAttachments());
			service.modelmessagesApi().create(user, reportId,
					xml.getModelMessages().stream().map(ReportImport::message).toArray(ModelMessageTO[]::new));
			service.statisticdataApi().modify(user, reportId,
					xml.getStatisticdata().stream().map(ReportImport::statistic).toArray(StatisticdataTO[]::new));
			for (final TeachdataItemXml item : xml.getTeachdataItems()) {
				final CreateTeachdataTO teachdata = new CreateTeachdataTO();
				teachdata.setIdentifier(item.getIdentifier());
				teachdata.setCallstack(item.getCallstack());
				teachdata.setTestUuid(item.getTest());
				teachdata.setFile(file(item.getFileRef()));
				answer.add(service.teachdataApi().create(user, reportId, new CreateTeachdataTO[] { teachdata })[0]
						.getFile());
			}
		} catch (CommunicationException | AuthenticationException | ReportServiceException | RuntimeException e) {
			server.remove(reportId);
			throw e;
		}
		return answer.toArray(new ReportElementTO[0]);
	}

	private void group(final Long parentId, final GroupXml xml, final int ordinal)
			throws CommunicationException, AuthenticationException, ReportServiceException {
		final CreateGroupTO create = new CreateGroupTO();
		create.setName(xml.getName());
		create.setDescription(xml.getDescription());
		create.setStarttime(xml.getStarttime());
		create.setOrdinal(ordinal);
		final Long id = service.groupsApi().create(user, parentId, create).getId();
		int childOrdinal = 0;
		for (final Object child : xml.getGroupOrTestCase()) {
			if (child instanceof GroupXml) {
				group(id, (GroupXml) child, childOrdinal++);
			} else {
				test(id, (TestXml) child, childOrdinal++);
			}
		}
	}

	private void test(final Long parentId, final TestXml xml, final int ordinal)
			throws CommunicationException, AuthenticationException, ReportServiceException {
		final CreateTestTO create = new CreateTestTO();
		create.setName(xml.getName());
		create.setDescription(xml.getDescription());
		create.setTestComment(xml.getTestComment());
		create.setAdminTest(xml.getType() == TestTypeXmlEnum.ADMIN_TEST);
		create.setTestCaseId(xml.getTestCaseId());
		create.setStarttime(xml.getStarttime());
		create.setOrdinal(ordinal);
		final Long id = service.testsApi().create(user, parentId, create).getId();
		if (xml.getLogFile() != null) {
			answer.add(service.testsApi().createLogfile(user, id, file(xml.getLogFile())));
		}
		metadata(id, xml.getMetadata());
		for (final SubtestXml subtest : xml.getSubtests()) {
			attachments(service.subtestsApi().create(user, id, new SubtestTO[] { subtest(subtest) })[0].getId(),
					subtest.getAttachments());
		}
		final List<CreateErrorTO> errors = new ArrayList<>();
		for (final ErrorXml errorXml : xml.getErrors()) {
			final CreateErrorTO error = new CreateErrorTO();
			error.setTestId(id);
			error.setName(errorXml.getName());
			error.setDescription(errorXml.getDescription());
			error.setTimestamp(errorXml.getTimestamp());
			errors.add(error);
		}
		service.errorsApi().create(user, reportId, errors.toArray(new CreateErrorTO[0]));
		attachments(id, xml.getAttachments());
		for (final MeasurementXml measurement : xml.getMeasurements()) {
			measurement(id, measurement);
		}
		service.testsApi().finalizeTest(user, id,
				new FinalizeTestTO(end(xml.getStarttime(), xml.getDuration()), valuation(xml.getFinalValuation())));
	}

	private static SubtestTO subtest(final SubtestXml xml) {
		final Map<String, String> items = new HashMap<>();
		xml.getSubtestItems().forEach(item -> items.put(item.getKey(), item.getValue()));
		final SubtestTypeXmlEnum type = xml.getType() == null ? SubtestTypeXmlEnum.FREE_SUBTEST : xml.getType();
		final SubtestTO subtest;
		if (type == SubtestTypeXmlEnum.COMMENT_SUBTEST) {
			final CommentSubtestTO comment = new CommentSubtestTO();
			comment.setComment(items.get("comment:"));
			subtest = comment;
		} else if (type == SubtestTypeXmlEnum.VALUE_SUBTEST) {
			final ValueSubtestTO value = new ValueSubtestTO();
			value.setActualValue(items.get("actual-value:"));
			subtest = value;
		} else if (type == SubtestTypeXmlEnum.EVALUATION_SUBTEST) {
			final EvaluationSubtestTO evaluation = new EvaluationSubtestTO();
			evaluation.setLabel(items.get("label:"));
			evaluation.setActualValue(items.get("actual-value:"));
			evaluation.setRatedValue(items.get("rated-value:"));
			evaluation.setDimension(items.get("dimension:"));
			evaluation.setComment(items.get("comment:"));
			subtest = evaluation;
		} else {
			final FreeSubtestTO free = type == SubtestTypeXmlEnum.TABLE_SUBTEST ? new TableSubtestTO()
					: new FreeSubtestTO();
			for (final SubtestItemXml item : xml.getSubtestItems()) {
				free.getItems().add(new SubtestItemTO(item.getKey(), item.getValue()));
			}
			subtest = free;
		}
		subtest.setName(xml.getName());
		subtest.setValuation(valuation(xml.getFinalValuation()));
		subtest.setTimestamp(xml.getTimestamp());
		return subtest;
	}

	private void measurement(final Long testId, final MeasurementXml xml)
			throws CommunicationException, AuthenticationException, ReportServiceException {
		final CreateMeasurementTO create = new CreateMeasurementTO();
		create.setName(xml.getName());
		create.setDescription(xml.getDescription());
		create.setMeasurementType(
				xml.getType() == MeasurementTypeXmlEnum.PLACEHOLDER ? MeasurementType.PLACEHOLDER : MeasurementType.MDF4);
		create.setTimestamp(xml.getTimestamp());
		create.setContent(xml.getFileRef() == null ? null : file(xml.getFileRef()));
		xml.getSignals().forEach(s -> create.getSignals().add(new CreateSignalTO(s.getLabel(), s.getGroupName())));
		final MeasurementWithSignalsTO measurement = (MeasurementWithSignalsTO) service.measurementsApi().create(user,
				testId, create);
		if (measurement.getContent() != null) {
			answer.add(measurement.getContent());
		}
		final Map<SignalXml, SignalTO> signals = new IdentityHashMap<>();
		for (int i = 0; i < xml.getSignals().size(); i++) {
			signals.put(xml.getSignals().get(i), measurement.getSignals().get(i));
		}
		metadata(measurement.getId(), xml.getMetadata());
		for (final MeasureviewXml viewXml : xml.getMeasureviews()) {
			final MVMeasureviewCTO view = service.measureviewsApi().create(user, measurement.getId(),
					new CreateMeasureviewTO(viewXml.getName()));
			view.setMode(viewXml.getMeasureviewMode() == null ? MeasureviewMode.SINGLE
					: MeasureviewMode.valueOf(viewXml.getMeasureviewMode().name()));
			view.setShowInReport(Boolean.TRUE.equals(viewXml.getShowInReport()));
			view.setShowLegend(Boolean.TRUE.equals(viewXml.getShowLegend()));
			view.setMainCursor(cursor(viewXml.getMainCursor(), signals));
			view.setTraceCursor(cursor(viewXml.getTraceCursor(), signals));
			view.getSignalSystems().clear();
			for (final SignalSystemXml systemXml : viewXml.getSignalSystems()) {
				final MVSignalSystemTO system = new MVSignalSystemTO();
				system.setName(systemXml.getSystem());
				system.setRangeMin(systemXml.getRangeMin());
				system.setRangeMax(systemXml.getRangeMax());
				for (final SignalviewXml signalViewXml : systemXml.getSignalviews()) {
					if (signals.containsKey(signalViewXml.getSignalRef())) {
						final MVSignalViewTO signalView = new MVSignalViewTO();
						signalView.setEnabled(Boolean.TRUE.equals(signalViewXml.getEnable()));
						signalView.setSignal(signals.get(signalViewXml.getSignalRef()));
						system.getSignals().add(signalView);
					}
				}
				view.getSignalSystems().add(system);
			}
			service.measureviewsApi().save(user, view.getId(), view);
		}
	}

	private static MVTraceCursorTO cursor(final TraceCursorXml xml, final Map<SignalXml, SignalTO> signals) {
		if (xml == null) {
			return null;
		}
		final MVTraceCursorTO cursor = new MVTraceCursorTO();
		cursor.setCursorEnabled(Boolean.TRUE.equals(xml.getEnabled()));
		cursor.setCursorX(xml.getXPos());
		final SignalTO signal = signals.get(xml.getSignalRef());
		cursor.setSignalId(signal == null ? null : signal.getId());
		return cursor;
	}

	private void attachments(final Long parentId, final List<AttachmentXml> attachments)
			throws CommunicationException, AuthenticationException, ReportServiceException {
		for (final AttachmentXml xml : attachments) {
			final CreateAttachmentTO attachment = new CreateAttachmentTO();
			attachment.setName(xml.getName());
			attachment.setDescription(xml.getDescription());
			attachment.setFile(file(xml.getFileRef()));
			answer.add(service.attachmentsApi().create(user, parentId, attachment).getFile());
		}
	}

	private void metadata(final Long elementId, final List<MetadataCategoryXml> categories)
			throws CommunicationException, ReportServiceException {
		if (!categories.isEmpty()) {
			service.metadataApi().modify(user, elementId,
					categories.stream().map(ReportImport::category).toArray(MetadataCategoryTO[]::new));
		}
	}

	private static MetadataCategoryTO category(final MetadataCategoryXml xml) {
		final MetadataCategoryTO category = new MetadataCategoryTO();
		category.setName(xml.getCategory());
		category.setExport(true);
		for (final MetadataItemXml itemXml : xml.getMetadataItem()) {
			final MetadataItemTO item = new MetadataItemTO();
			item.setLabel(itemXml.getLabel());
			item.setValue(itemXml.getValue());
			item.setOrdinal(category.getItems().size());
			category.getItems().add(item);
		}
		xml.getMetadata().forEach(child -> category.getChildren().add(category(child)));
		return category;
	}

	private static ModelMessageTO message(final ModelMessageXml xml) {
		final ModelMessageTO message = new ModelMessageTO();
		message.setName(xml.getName());
		message.setDescription(xml.getDescription());
		message.setValuation(valuation(xml.getValuation()));
		message.setTimestamp(xml.getTimestamp());
		return message;
	}

	private static StatisticdataTO statistic(final StatisticdataItemXml xml) {
		final StatisticdataTO statistic = new StatisticdataTO();
		statistic.setLabel(xml.getLabel());
		statistic.setValue(xml.getValue());
		return statistic;
	}

	private static CreateFileTO file(final FileRefXml xml) {
		return xml == null ? null : new CreateFileTO(xml.getFileSize(), xml.getFileKey());
	}

	private static ValuationEnum valuation(final ValuationXmlEnum xml) {
		return xml == null ? null : ValuationEnum.valueOf(xml.name());
	}

	private static ZonedDateTime end(final ZonedDateTime start, final String duration) {
		try {
			return start == null || duration == null ? null : start.plus(Duration.parse(duration));
		} catch (final DateTimeParseException e) {
			return null;
		}
	}
}
