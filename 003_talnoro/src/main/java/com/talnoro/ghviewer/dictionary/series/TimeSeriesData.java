package com.talnoro.ghviewer.dictionary.series;

import com.talnoro.ghviewer.dictionary.IDictionaryCounter;
import com.talnoro.ghviewer.dictionary.update.ITimeSeriesDataUpdateListener;
import com.talnoro.ghviewer.dictionary.update.TimeSeriesDataEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The values of one counter in one series of one execution, as time (ms) and value pairs, held in
 * slots by the way they were read: every value, or the average, maximum and minimum of each fixed
 * time slice.
 */
public class TimeSeriesData {

	public static final Integer DATA_SLOT_COMPLETE_SERIES = 0;

	public static final Integer DATA_SLOT_AVERAGE = 1;

	public static final Integer DATA_SLOT_MAXIMUM = 2;

	public static final Integer DATA_SLOT_MINIMUM = 3;

	/**
	 * Times and values in time order.
	 */
	public static class XYLine {
		private final List<Double> m_x = new ArrayList<Double>();
		private final List<Double> m_y = new ArrayList<Double>();

		public synchronized void add(double x, double y) {
			m_x.add(x);
			m_y.add(y);
		}

		public synchronized List<Double> getXAxis() {
			return Collections.unmodifiableList(new ArrayList<Double>(m_x));
		}

		public synchronized List<Double> getYAxis() {
			return Collections.unmodifiableList(new ArrayList<Double>(m_y));
		}

		public synchronized long getDataCount() {
			return m_x.size();
		}

		public synchronized double getLastX() {
			return m_x.isEmpty() ? -1 : m_x.get(m_x.size() - 1);
		}
	}

	private final IDictionaryCounter m_counter;
	private final Series1D m_series;
	private final long m_executionId;
	private final int m_summary;
	private final java.util.Map<Integer, XYLine> m_lines = new java.util.TreeMap<Integer, XYLine>();
	private final List<ITimeSeriesDataUpdateListener> m_listeners = new CopyOnWriteArrayList<ITimeSeriesDataUpdateListener>();

	/**
	 * @param summary -1 for every value, else the width in ms of the averaged slices
	 */
	public TimeSeriesData(IDictionaryCounter counter, Series1D series, long executionId, int summary) {
		m_counter = counter;
		m_series = series;
		m_executionId = executionId;
		m_summary = summary;
		if (summary == -1) {
			m_lines.put(DATA_SLOT_COMPLETE_SERIES, new XYLine());
		} else {
			m_lines.put(DATA_SLOT_AVERAGE, new XYLine());
			m_lines.put(DATA_SLOT_MAXIMUM, new XYLine());
			m_lines.put(DATA_SLOT_MINIMUM, new XYLine());
		}
	}

	public IDictionaryCounter getCounter() {
		return m_counter;
	}

	public Series1D getSeries1D() {
		return m_series;
	}

	public long getExecutionId() {
		return m_executionId;
	}

	public int getSummary() {
		return m_summary;
	}

	public XYLine getXYLine(int slot) throws InvalidSlotException {
		XYLine line = m_lines.get(slot);
		if (line == null) {
			throw new InvalidSlotException(slot);
		}
		return line;
	}

	/**
	 * Adds the values of each slot of the other, read later, after the ones held, and tells the
	 * listeners from which index on the values are new.
	 */
	public void append(TimeSeriesData later) {
		long start = -1;
		boolean added = false;
		for (java.util.Map.Entry<Integer, XYLine> e : m_lines.entrySet()) {
			XYLine values = later.m_lines.get(e.getKey());
			if (values == null) {
				continue;
			}
			start = e.getValue().getDataCount();
			List<Double> x = values.getXAxis();
			List<Double> y = values.getYAxis();
			for (int i = 0; i < x.size(); i++) {
				e.getValue().add(x.get(i), y.get(i));
			}
			added |= !x.isEmpty();
		}
		if (added) {
			TimeSeriesDataEvent event = new TimeSeriesDataEvent(this, start);
			for (ITimeSeriesDataUpdateListener listener : m_listeners) {
				listener.onTimeSeriesDataEvent(event);
			}
		}
	}

	/**
	 * @return the time of the last value, or -1 when there is none.
	 */
	public long getLastTime() {
		return (long) m_lines.values().iterator().next().getLastX();
	}

	public void addListener(ITimeSeriesDataUpdateListener listener) {
		m_listeners.add(listener);
	}

	public void removeListener(ITimeSeriesDataUpdateListener listener) {
		m_listeners.remove(listener);
	}
}
