/*
 * Stand-in for ILOG JViews Charts (commercial charting renderer, not served by any registry):
 * a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.chart.event;

import java.util.EventListener;

public interface DataSourceListener extends EventListener {

	void dataSourceChanged(DataSourceEvent event);
}
