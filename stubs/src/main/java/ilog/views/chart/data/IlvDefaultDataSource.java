/*
 * Stand-in for ILOG JViews Charts (commercial charting renderer, not served by any registry):
 * a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.chart.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.EventListenerList;

import ilog.views.chart.event.DataSourceEvent;
import ilog.views.chart.event.DataSourceListener;

/** A data source whose data sets are added and removed by the program. */
public class IlvDefaultDataSource implements IlvDataSource {
	private final List<IlvDataSet> dataSets = new ArrayList<>();
	private final EventListenerList listeners = new EventListenerList();

	public IlvDefaultDataSource() {
	}

	public IlvDefaultDataSource(IlvDataSet[] dataSets) {
		this.dataSets.addAll(Arrays.asList(dataSets));
	}

	@Override
	public synchronized int getDataSetCount() {
		return dataSets.size();
	}

	@Override
	public synchronized IlvDataSet getDataSet(int index) {
		return dataSets.get(index);
	}

	@Override
	public synchronized IlvDataSet[] getDataSets() {
		return dataSets.toArray(new IlvDataSet[0]);
	}

	@Override
	public synchronized int getDataSetIndex(IlvDataSet dataSet) {
		return dataSets.indexOf(dataSet);
	}

	@Override
	public synchronized Iterator<IlvDataSet> getDataSetIterator() {
		return new ArrayList<>(dataSets).iterator();
	}

	@Override
	public void addDataSet(IlvDataSet dataSet) {
		synchronized (this) {
			dataSets.add(dataSet);
		}
		fireDataSourceEvent();
	}

	@Override
	public void addDataSet(int index, IlvDataSet dataSet) {
		synchronized (this) {
			dataSets.add(Math.min(index, dataSets.size()), dataSet);
		}
		fireDataSourceEvent();
	}

	@Override
	public void setDataSet(int index, IlvDataSet dataSet) {
		synchronized (this) {
			if (dataSet == null) {
				dataSets.remove(index);
			} else {
				dataSets.set(index, dataSet);
			}
		}
		fireDataSourceEvent();
	}

	@Override
	public void setDataSets(IlvDataSet[] sets) {
		synchronized (this) {
			dataSets.clear();
			dataSets.addAll(Arrays.asList(sets));
		}
		fireDataSourceEvent();
	}

	public void removeDataSet(IlvDataSet dataSet) {
		boolean removed;
		synchronized (this) {
			removed = dataSets.remove(dataSet);
		}
		if (removed) {
			fireDataSourceEvent();
		}
	}

	@Override
	public void addDataSourceListener(DataSourceListener listener) {
		listeners.add(DataSourceListener.class, listener);
	}

	@Override
	public void removeDataSourceListener(DataSourceListener listener) {
		listeners.remove(DataSourceListener.class, listener);
	}

	protected void fireDataSourceEvent() {
		// Every change fires the same bare event in this stub, with no type or indexes, unlike
		// JViews, whose data source events tell whether data sets were added or removed and at
		// which indexes.
		DataSourceEvent event = new DataSourceEvent(this);
		for (DataSourceListener l : listeners.getListeners(DataSourceListener.class)) {
			l.dataSourceChanged(event);
		}
	}
}
