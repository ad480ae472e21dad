/*
 * Stand-in for ILOG JViews Charts (commercial charting renderer, not served by any registry):
 * a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.chart.event;

import java.util.EventObject;

import ilog.views.chart.data.IlvDataSet;

/** A property (such as the name) of a data set changed. */
public class DataSetPropertyEvent extends EventObject {
	private final String property;
	private final Object oldValue;
	private final Object newValue;

	public DataSetPropertyEvent(IlvDataSet dataSet, String property, Object oldValue, Object newValue) {
		super(dataSet);
		this.property = property;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public IlvDataSet getDataSet() {
		return (IlvDataSet) getSource();
	}

	public String getPropertyName() {
		return property;
	}

	public Object getOldValue() {
		return oldValue;
	}

	public Object getNewValue() {
		return newValue;
	}
}
