/*
 * Stand-in for ILOG JViews Charts (commercial charting renderer, not served by any registry):
 * a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.chart.data;

import java.util.Iterator;

import ilog.views.chart.event.DataSourceListener;

/** An ordered list of data sets. */
public interface IlvDataSource {

	int getDataSetCount();

	IlvDataSet getDataSet(int index);

	IlvDataSet[] getDataSets();

	int getDataSetIndex(IlvDataSet dataSet);

	Iterator<IlvDataSet> getDataSetIterator();

	void addDataSet(IlvDataSet dataSet);

	void addDataSet(int index, IlvDataSet dataSet);

	/** Replaces the data set at an index; a null data set removes it. */
	void setDataSet(int index, IlvDataSet dataSet);

	void setDataSets(IlvDataSet[] dataSets);

	void addDataSourceListener(DataSourceListener listener);

	void removeDataSourceListener(DataSourceListener listener);
}
