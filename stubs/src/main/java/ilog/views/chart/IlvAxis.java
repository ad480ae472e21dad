/*
 * Stand-in for ILOG JViews Charts (commercial charting renderer, not served by any registry):
 * a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.chart;

import javax.swing.event.EventListenerList;

import ilog.views.chart.event.AxisChangeEvent;
import ilog.views.chart.event.AxisListener;
import ilog.views.chart.event.AxisRangeEvent;

/**
 * An axis of a chart: the range of its data and the part of it that is visible. With an automatic
 * data range, the chart sets the data range from its data sets, and the visible range follows it.
 */
public class IlvAxis {
	private final EventListenerList listeners = new EventListenerList();
	private final IlvDataInterval dataRange = new IlvDataInterval(0, 1);
	private final IlvDataInterval visibleRange = new IlvDataInterval(0, 1);
	private boolean autoDataRange = true;
	private boolean autoVisibleRange = true;
	private boolean adjusting;

	public IlvDataInterval getDataRange() {
		return new IlvDataInterval(dataRange);
	}

	public IlvDataInterval getVisibleRange() {
		return new IlvDataInterval(visibleRange);
	}

	public double getVisibleMin() {
		return visibleRange.min;
	}

	public double getVisibleMax() {
		return visibleRange.max;
	}

	public double getDataMin() {
		return dataRange.min;
	}

	public double getDataMax() {
		return dataRange.max;
	}

	public void setDataRange(double min, double max) {
		autoDataRange = false;
		changeDataRange(min, max);
	}

	/** Called by the chart with the range of its data while the data range is automatic. */
	void autoDataRange(double min, double max) {
		if (autoDataRange) {
			changeDataRange(min, max);
		}
	}

	private void changeDataRange(double min, double max) {
		if (dataRange.min == min && dataRange.max == max) {
			return;
		}
		double oldMin = dataRange.min;
		double oldMax = dataRange.max;
		dataRange.set(min, max);
		fireRange(false, oldMin, oldMax);
		if (autoVisibleRange) {
			changeVisibleRange(min, max);
		}
	}

	public void setDataRange(IlvDataInterval range) {
		setDataRange(range.min, range.max);
	}

	public void setDataMin(double min) {
		setDataRange(min, dataRange.max);
	}

	public void setDataMax(double max) {
		setDataRange(dataRange.min, max);
	}

	public void setVisibleMin(double min) {
		setVisibleRange(min, visibleRange.max);
	}

	public void setVisibleMax(double max) {
		setVisibleRange(visibleRange.min, max);
	}

	/** With an automatic visible range, the visible range follows the data range. */
	public void setAutoVisibleRange(boolean auto) {
		autoVisibleRange = auto;
		if (auto) {
			changeVisibleRange(dataRange.min, dataRange.max);
		}
	}

	public boolean isAutoVisibleRange() {
		return autoVisibleRange;
	}

	public void setVisibleRange(double min, double max) {
		autoVisibleRange = false;
		changeVisibleRange(min, max);
	}

	public void setVisibleRange(IlvDataInterval range) {
		setVisibleRange(range.min, range.max);
	}

	private void changeVisibleRange(double min, double max) {
		if (visibleRange.min == min && visibleRange.max == max) {
			return;
		}
		double oldMin = visibleRange.min;
		double oldMax = visibleRange.max;
		visibleRange.set(min, max);
		fireRange(true, oldMin, oldMax);
	}

	public void translateVisibleRange(double delta) {
		setVisibleRange(visibleRange.min + delta, visibleRange.max + delta);
	}

	public void setAutoDataRange(boolean auto) {
		autoDataRange = auto;
		if (auto) {
			autoVisibleRange = true;
		}
	}

	public boolean isAutoDataRange() {
		return autoDataRange;
	}

	public void setAdjusting(boolean adjusting) {
		if (this.adjusting != adjusting) {
			this.adjusting = adjusting;
			AxisChangeEvent event = new AxisChangeEvent(this);
			for (AxisListener l : listeners.getListeners(AxisListener.class)) {
				l.axisChanged(event);
			}
		}
	}

	public boolean isAdjusting() {
		return adjusting;
	}

	public void addAxisListener(AxisListener l) {
		listeners.add(AxisListener.class, l);
	}

	public void removeAxisListener(AxisListener l) {
		listeners.remove(AxisListener.class, l);
	}

	private void fireRange(boolean visible, double oldMin, double oldMax) {
		AxisRangeEvent event = new AxisRangeEvent(this, visible, false, oldMin, oldMax);
		for (AxisListener l : listeners.getListeners(AxisListener.class)) {
			l.axisRangeChanged(event);
		}
	}
}
