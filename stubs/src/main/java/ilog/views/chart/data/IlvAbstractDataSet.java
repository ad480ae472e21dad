/*
 * Stand-in for ILOG JViews Charts (commercial charting renderer, not served by any registry):
 * a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.chart.data;

import java.util.HashMap;
import java.util.Map;

import javax.swing.event.EventListenerList;

import ilog.views.chart.event.DataSetContentsEvent;
import ilog.views.chart.event.DataSetListener;
import ilog.views.chart.event.DataSetPropertyEvent;

/** Base of data sets: name, properties, listeners; subclasses give the points. */
public abstract class IlvAbstractDataSet implements IlvDataSet {
	private final EventListenerList listeners = new EventListenerList();
	private final Map<String, Object> properties = new HashMap<>();
	private String name;
	private int batch;

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		String old = this.name;
		this.name = name;
		firePropertyEvent("name", old, name);
	}

	@Override
	public IlvDataPoints getData() {
		return getDataBetween(0, getDataCount() - 1);
	}

	@Override
	public IlvDataPoints getDataBetween(int first, int last) {
		int from = Math.max(0, first);
		int to = Math.min(last, getDataCount() - 1);
		int n = Math.max(0, to - from + 1);
		double[] x = new double[n];
		double[] y = new double[n];
		int[] idx = new int[n];
		for (int i = 0; i < n; i++) {
			x[i] = getXData(from + i);
			y[i] = getYData(from + i);
			idx[i] = from + i;
		}
		return new IlvDataPoints(this, x, y, idx);
	}

	@Override
	public Object getProperty(String key) {
		return properties.get(key);
	}

	@Override
	public void putProperty(String key, Object value, boolean notify) {
		Object old = properties.put(key, value);
		if (notify) {
			firePropertyEvent(key, old, value);
		}
	}

	@Override
	public void addDataSetListener(DataSetListener listener) {
		listeners.add(DataSetListener.class, listener);
	}

	@Override
	public void removeDataSetListener(DataSetListener listener) {
		listeners.remove(DataSetListener.class, listener);
	}

	public void startBatch() {
		if (batch++ == 0) {
			fireDataSetContentsEvent(new DataSetContentsEvent(this, DataSetContentsEvent.BATCH_BEGIN, -1, -1));
		}
	}

	public void endBatch() {
		if (batch > 0 && --batch == 0) {
			fireDataSetContentsEvent(new DataSetContentsEvent(this, DataSetContentsEvent.BATCH_END, -1, -1));
		}
	}

	public boolean isBatched() {
		return batch > 0;
	}

	/** Points from index on were added. */
	protected void dataAdded(int index) {
		fireDataSetContentsEvent(new DataSetContentsEvent(this, DataSetContentsEvent.DATA_ADDED, index, getDataCount() - 1));
	}

	/** Points between two indexes changed. */
	protected void dataChanged(int first, int last, int type) {
		// The type argument is ignored in this stub, so every call fires a DATA_CHANGED event,
		// unlike JViews, where the type passed in sets the event type, for example to mark a
		// change before or after it happens.
		fireDataSetContentsEvent(new DataSetContentsEvent(this, DataSetContentsEvent.DATA_CHANGED, first, last));
	}

	protected void dataRemoved(int index) {
		fireDataSetContentsEvent(new DataSetContentsEvent(this, DataSetContentsEvent.DATA_REMOVED, index, index));
	}

	protected void fireDataSetContentsEvent(DataSetContentsEvent event) {
		for (DataSetListener l : listeners.getListeners(DataSetListener.class)) {
			l.dataSetContentsChanged(event);
		}
	}

	protected void firePropertyEvent(String property, Object oldValue, Object newValue) {
		DataSetPropertyEvent event = new DataSetPropertyEvent(this, property, oldValue, newValue);
		for (DataSetListener l : listeners.getListeners(DataSetListener.class)) {
			l.dataSetPropertyChanged(event);
		}
	}

	@Override
	public String toString() {
		return name == null ? super.toString() : name;
	}
}
