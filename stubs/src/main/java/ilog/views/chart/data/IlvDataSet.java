/*
 * Stand-in for ILOG JViews Charts (commercial charting renderer, not served by any registry):
 * a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.chart.data;

import ilog.views.chart.event.DataSetListener;

/** A series of (x, y) points with a name and properties. */
public interface IlvDataSet {

	String getName();

	void setName(String name);

	int getDataCount();

	double getXData(int index);

	double getYData(int index);

	IlvDataPoints getData();

	IlvDataPoints getDataBetween(int first, int last);

	Object getProperty(String key);

	void putProperty(String key, Object value, boolean notify);

	void addDataSetListener(DataSetListener listener);

	void removeDataSetListener(DataSetListener listener);
}
