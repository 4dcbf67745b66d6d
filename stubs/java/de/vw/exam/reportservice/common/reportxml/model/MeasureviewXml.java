// Stand-in for the report service's common library: report XML model, a measure view.
package de.vw.exam.reportservice.common.reportxml.model;

import jakarta.xml.bind.annotation.XmlElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A named view of a measurement: its signal systems and cursors. Lists are live and never null.
 */
public class MeasureviewXml {

	private String name;
	private MeasureviewModeXmlEnum measureviewMode;
	private Boolean showInReport;
	private Boolean showLegend;
	private TraceCursorXml mainCursor;
	private TraceCursorXml traceCursor;
	@XmlElement(name = "signalSystem")
	private List<SignalSystemXml> signalSystems = new ArrayList<>();

	private MeasureviewXml() {
		// for JAXB and the builder
	}

	/**
	 * @return a builder for a new MeasureviewXml
	 */
	public static Builder builder() {
		return new Builder();
	}

	public String getName() { return name; }
	public MeasureviewModeXmlEnum getMeasureviewMode() { return measureviewMode; }
	public void setMeasureviewMode(final MeasureviewModeXmlEnum measureviewMode) { this.measureviewMode = measureviewMode; }
	public Boolean getShowInReport() { return showInReport; }
	public void setShowInReport(final Boolean showInReport) { this.showInReport = showInReport; }
	public Boolean getShowLegend() { return showLegend; }
	public void setShowLegend(final Boolean showLegend) { this.showLegend = showLegend; }
	public TraceCursorXml getMainCursor() { return mainCursor; }
	public void setMainCursor(final TraceCursorXml mainCursor) { this.mainCursor = mainCursor; }
	public TraceCursorXml getTraceCursor() { return traceCursor; }
	public void setTraceCursor(final TraceCursorXml traceCursor) { this.traceCursor = traceCursor; }
	public List<SignalSystemXml> getSignalSystems() { return signalSystems; }

	/**
	 * Builds a MeasureviewXml.
	 */
	public static final class Builder {

		private final MeasureviewXml built = new MeasureviewXml();

		public Builder withName(final String name) { built.name = name; return this; }
		public Builder withMeasureviewMode(final MeasureviewModeXmlEnum measureviewMode) { built.measureviewMode = measureviewMode; return this; }
		public Builder withShowInReport(final Boolean showInReport) { built.showInReport = showInReport; return this; }
		public Builder withShowLegend(final Boolean showLegend) { built.showLegend = showLegend; return this; }

		/**
		 * @return the built MeasureviewXml
		 */
		public MeasureviewXml build() {
			return built;
		}
	}
}
