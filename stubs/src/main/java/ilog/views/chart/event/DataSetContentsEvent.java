/*
 * Stand-in for ILOG JViews Charts (commercial charting renderer, not served by any registry):
 * a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.chart.event;

import java.util.EventObject;

import ilog.views.chart.data.IlvDataSet;

/** Points of a data set were added, changed or removed, between two indexes. */
public class DataSetContentsEvent extends EventObject {
	public static final int DATA_CHANGED = 1;
	public static final int DATA_ADDED = 2;
	public static final int DATA_REMOVED = 3;
	public static final int FULL_UPDATE = 4;
	public static final int BATCH_BEGIN = 5;
	public static final int BATCH_END = 6;

	private final int type;
	private final int firstIndex;
	private final int lastIndex;

	public DataSetContentsEvent(IlvDataSet dataSet, int type, int firstIndex, int lastIndex) {
		super(dataSet);
		this.type = type;
		this.firstIndex = firstIndex;
		this.lastIndex = lastIndex;
	}

	public IlvDataSet getDataSet() {
		return (IlvDataSet) getSource();
	}

	public int getType() {
		return type;
	}

	public int getFirstIdx() {
		return firstIndex;
	}

	public int getLastIdx() {
		return lastIndex;
	}
}
