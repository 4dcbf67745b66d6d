// Stand-in for the report service's transfer objects: a cursor of a measure view.
package de.vw.exam.reportservice.common.to;

/**
 * A cursor at an x position on a signal (by the signal's id).
 */
public class MVTraceCursorTO {
	private boolean cursorEnabled;
	private double cursorX;
	private Long signalId;

	public boolean isCursorEnabled() { return cursorEnabled; }
	public void setCursorEnabled(final boolean cursorEnabled) { this.cursorEnabled = cursorEnabled; }
	public void setCursorX(final double cursorX) { this.cursorX = cursorX; }
	public Long getSignalId() { return signalId; }
	public void setSignalId(final Long signalId) { this.signalId = signalId; }
}
