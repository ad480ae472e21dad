/*
 * Stand-in for ILOG JViews Charts (commercial charting renderer, not served by any registry):
 * a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.chart.event;

import java.util.EventListener;

public interface AxisListener extends EventListener {

	void axisRangeChanged(AxisRangeEvent event);

	void axisChanged(AxisChangeEvent event);
}
