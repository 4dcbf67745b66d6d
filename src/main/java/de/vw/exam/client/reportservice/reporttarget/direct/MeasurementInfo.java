/*
 * Holds the client-side state of one measurement while it is reported: its id, type, metadata
 * tree, named measure views and signals. Signals added before the measurement is persisted get
 * local placeholder ids counting up from 1, and measure view cursors can reference those ids. When
 * the service returns the persisted measurement, update matches signals by name, replaces each
 * placeholder id with the real one, and rewrites the cursors through the resulting old-to-new id
 * map. Only measure views already added when update runs have their cursors remapped.
 */
package de.vw.exam.client.reportservice.reporttarget.direct;

import de.vw.exam.reportservice.common.basetypes.MeasurementType;
import de.vw.exam.reportservice.common.to.MVMeasureviewCTO;
import de.vw.exam.reportservice.common.to.MeasurementTO;
import de.vw.exam.reportservice.common.to.MeasurementWithSignalsTO;
import de.vw.exam.reportservice.common.to.MetadataCategoryTO;
import de.vw.exam.reportservice.common.to.SignalTO;

import java.time.ZonedDateTime;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MeasurementInfo {
	private Long id;
	private final MeasurementType measurementType;
	private final List<MetadataCategoryTO> metadata;
	private final Map<String, MVMeasureviewCTO> measureViews = new LinkedHashMap<>();
	private final String description;
	private final ZonedDateTime startTime;
	// Fake signal ids for the MVMeasureviews created before the signals are really persisted in the
	// report service.
	private Map<String, SignalTO> tempSignals = new LinkedHashMap<>();
	/**
	 * Next placeholder signal id; starts at 1 and grows by one per addTempSignal call, so these
	 * ids are unique only within this object.
	 */
	private long tempSignalId = 1;

	public MeasurementInfo(final MeasurementTO measurement, final List<MetadataCategoryTO> metadata) {
		this.id = measurement.getId();
		this.measurementType = measurement.getMeasurementType();
		this.metadata = metadata;
		this.description = measurement.getDescription();
		this.startTime = measurement.getTimestamp();
		// For an already persisted measurement with signals, its signals are registered under
		// their names so a later update can find them.
		if (measurement instanceof MeasurementWithSignalsTO) {
			for (final SignalTO signal : ((MeasurementWithSignalsTO) measurement).getSignals()) {
				this.tempSignals.put(signal.getName(), signal);
			}
		}
	}

	/**
	 * Measurement not yet persisted: the id stays null until update or setId supplies it, and the
	 * type is fixed to DMEASURE.
	 */
	public MeasurementInfo(final String description, final ZonedDateTime startTime,
		final List<MetadataCategoryTO> metadata) {
		this.id = null;
		this.measurementType = MeasurementType.DMEASURE;
		this.metadata = metadata;
		this.description = description;
		this.startTime = startTime;
	}

	/**
	 * A cursor whose signal id is not in the map receives null, because idMap.get returns null for
	 * unknown keys.
	 */
	public void update(final MeasurementWithSignalsTO measurementTO) {
		setId(measurementTO.getId());
		final Map<Long, Long> idMap = new HashMap<>();
		for (final SignalTO signal : measurementTO.getSignals()) {
			final SignalTO knownSignal = this.tempSignals.get(signal.getName());
			if (knownSignal != null) {
				// The placeholder id is recorded before it is overwritten, e.g. placeholder 3
				// mapped to real id 4711, so cursors still holding 3 can be translated.
				idMap.put(knownSignal.getId(), signal.getId());
				knownSignal.setId(signal.getId());
				knownSignal.setModelId(signal.getModelId());
			}
		}
		for (final MVMeasureviewCTO mv : getMeasureviews()) {
			if (mv.getMainCursor() != null) {
				mv.getMainCursor().setSignalId(idMap.get(mv.getMainCursor().getSignalId()));
			}
			if (mv.getTraceCursor() != null) {
				mv.getTraceCursor().setSignalId(idMap.get(mv.getTraceCursor().getSignalId()));
			}
		}
	}

	public Long getId() {
		return this.id;
	}

	public void setId(final Long id) {
		this.id = id;
	}

	public MeasurementType getMeasurementType() {
		return this.measurementType;
	}

	public String getDescription() {
		return this.description;
	}

	public ZonedDateTime getStartTime() {
		return this.startTime;
	}

	public MVMeasureviewCTO getMeasureview(final String measureViewName) {
		return this.measureViews.get(measureViewName);
	}

	public void addMeasureView(final MVMeasureviewCTO measureView) {
		// Keyed by name, so adding a view with an existing name replaces the earlier one while
		// keeping its original position in iteration order.
		this.measureViews.put(measureView.getName(), measureView);
	}

	public void addMetadata(final String label, final String value, final String[] categories) {
		// Never overwrites, so adding the same label twice creates two items in the category.
		RSUtil.addMetadata(this.metadata, label, value, false, categories);
	}

	public MetadataCategoryTO[] getMetadata() {
		// Returns a new array; changes to it do not alter the stored list.
		return this.metadata.toArray(new MetadataCategoryTO[this.metadata.size()]);
	}

	public Collection<MVMeasureviewCTO> getMeasureviews() {
		return this.measureViews.values();
	}

	/**
	 * Returns the live map, so changes by callers affect this object.
	 */
	public Map<String, SignalTO> getTempSignals() {
		return this.tempSignals;
	}

	public SignalTO addTempSignal(final String signalName, final String groupName) {
		final SignalTO signalTO = new SignalTO();
		signalTO.setId(this.tempSignalId++);
		signalTO.setGroupName(groupName);
		signalTO.setName(signalName);
		// A signal with the same name replaces the earlier entry, and the earlier placeholder id
		// is no longer found by update.
		this.tempSignals.put(signalName, signalTO);
		return signalTO;
	}

}
