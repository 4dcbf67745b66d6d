// Stand-in for the report service's transfer objects: a measure view with its systems and cursors.
package de.vw.exam.reportservice.common.to;

import de.vw.exam.reportservice.common.basetypes.MeasureviewMode;

import java.util.ArrayList;
import java.util.List;

/**
 * A view on a measurement: signal systems holding signal views, cursors and display flags.
 */
public class MVMeasureviewCTO extends ReportElementTO {
	private String name;
	private MeasureviewMode mode;
	private boolean showInReport;
	private boolean showLegend;
	private MVTraceCursorTO mainCursor;
	private MVTraceCursorTO traceCursor;
	private final List<MVSignalSystemTO> signalSystems = new ArrayList<>();

	public String getName() { return name; }
	public void setName(final String name) { this.name = name; }
	public MeasureviewMode getMode() { return mode; }
	public void setMode(final MeasureviewMode mode) { this.mode = mode; }
	public boolean isShowInReport() { return showInReport; }
	public void setShowInReport(final boolean showInReport) { this.showInReport = showInReport; }
	public boolean isShowLegend() { return showLegend; }
	public void setShowLegend(final boolean showLegend) { this.showLegend = showLegend; }
	public MVTraceCursorTO getMainCursor() { return mainCursor; }
	public void setMainCursor(final MVTraceCursorTO mainCursor) { this.mainCursor = mainCursor; }
	public MVTraceCursorTO getTraceCursor() { return traceCursor; }
	public void setTraceCursor(final MVTraceCursorTO traceCursor) { this.traceCursor = traceCursor; }
	/** @return the live, never null list of signal systems */
	public List<MVSignalSystemTO> getSignalSystems() { return signalSystems; }
}
