/*
 * Stand-in for ILOG JViews Charts (commercial charting renderer, not served by any registry):
 * a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.chart.event;

import java.util.EventObject;

import ilog.views.chart.data.IlvDataSource;

/** The list of data sets of a data source changed. */
public class DataSourceEvent extends EventObject {

	public DataSourceEvent(IlvDataSource source) {
		super(source);
	}

	public IlvDataSource getDataSource() {
		return (IlvDataSource) getSource();
	}
}
