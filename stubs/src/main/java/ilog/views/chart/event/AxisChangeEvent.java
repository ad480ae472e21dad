/*
 * Stand-in for ILOG JViews Charts (commercial charting renderer, not served by any registry):
 * a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.chart.event;

import java.util.EventObject;

import ilog.views.chart.IlvAxis;

/** A change of an axis other than its ranges (for example its adjusting state). */
public class AxisChangeEvent extends EventObject {

	public AxisChangeEvent(IlvAxis axis) {
		super(axis);
	}

	public IlvAxis getAxis() {
		return (IlvAxis) getSource();
	}
}
