/*
 * Stand-in for ILOG JViews Charts (commercial charting renderer, not served by any registry):
 * a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.chart.event;

import ilog.views.chart.IlvAxis;

/** A change of the data range or the visible range of an axis, before or after it happens. */
public class AxisRangeEvent extends AxisChangeEvent {
	private final boolean visibleRange;
	private final boolean aboutToChange;
	private final double oldMin;
	private final double oldMax;

	public AxisRangeEvent(IlvAxis axis, boolean visibleRange, boolean aboutToChange, double oldMin, double oldMax) {
		super(axis);
		this.visibleRange = visibleRange;
		this.aboutToChange = aboutToChange;
		this.oldMin = oldMin;
		this.oldMax = oldMax;
	}

	public boolean isVisibleRangeEvent() {
		return visibleRange;
	}

	public boolean isChangedEvent() {
		return !aboutToChange;
	}

	public boolean isAboutToChangeEvent() {
		return aboutToChange;
	}

	public double getOldMin() {
		return oldMin;
	}

	public double getOldMax() {
		return oldMax;
	}
}
