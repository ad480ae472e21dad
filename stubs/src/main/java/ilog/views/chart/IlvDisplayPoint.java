/*
 * Stand-in for ILOG JViews Charts (commercial charting renderer, not served by any registry):
 * a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.chart;

import ilog.views.chart.data.IlvDataSet;

/** One point of a data set, as shown on a chart. */
public class IlvDisplayPoint {
	private final IlvDataSet dataSet;
	private final int index;

	public IlvDisplayPoint(IlvDataSet dataSet, int index) {
		this.dataSet = dataSet;
		this.index = index;
	}

	public IlvDataSet getDataSet() {
		return dataSet;
	}

	public int getIndex() {
		return index;
	}

	public double getXData() {
		return dataSet.getXData(index);
	}

	public double getYData() {
		return dataSet.getYData(index);
	}
}
