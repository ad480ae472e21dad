/*
 * Holds the series that one execution recorded for a subsource and grows as polling finds more.
 * merge adds only the series whose series text is new here, points each added one back at this set
 * and tells the registered listeners in a single event.
 */
package com.talnoro.ghviewer.dictionary.series;

import com.talnoro.ghviewer.dictionary.IDictionarySubsource;
import com.talnoro.ghviewer.dictionary.update.ISubsourceSeriesUpdateListener;
import com.talnoro.ghviewer.dictionary.update.SubsourceSeriesInfoEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The series that one execution recorded for a subsource. Listeners hear of series added later.
 */
public class Series2D {

	private final IDictionarySubsource m_subsource;
	private final long m_instanceId;
	/**
	 * Copy-on-write lists, so iterating here or through getSeries1D works on a snapshot while a
	 * polling thread merges in new series.
	 */
	private final List<Series1D> m_series = new CopyOnWriteArrayList<Series1D>();
	private final List<ISubsourceSeriesUpdateListener> m_listeners = new CopyOnWriteArrayList<ISubsourceSeriesUpdateListener>();

	public Series2D(IDictionarySubsource subsource, long instanceId) {
		m_subsource = subsource;
		m_instanceId = instanceId;
	}

	public IDictionarySubsource getSubsource() {
		return m_subsource;
	}

	public long getInstanceId() {
		return m_instanceId;
	}

	public Collection<Series1D> getSeries1D() {
		return Collections.unmodifiableList(m_series);
	}

	/**
	 * The back-reference is set first, so a series is already tied to this set when readers can
	 * see it in the list.
	 */
	public void add(Series1D series) {
		series.setSeries2D(this);
		m_series.add(series);
	}

	/**
	 * Adds the series of the other whose series text is new here and tells the listeners of them.
	 */
	public void merge(Series2D other) {
		List<Series1D> added = new ArrayList<Series1D>();
		for (Series1D series : other.getSeries1D()) {
			// The search also sees series added earlier in this loop, so when two series of the
			// other set share a text, only the first is added.
			if (X_find(series.getSeriesText()) == null) {
				add(series);
				added.add(series);
			}
		}
		if (!added.isEmpty()) {
			SubsourceSeriesInfoEvent event = new SubsourceSeriesInfoEvent(this, added);
			for (ISubsourceSeriesUpdateListener listener : m_listeners) {
				listener.onTimeSubsourceSeriesEvent(event);
			}
		}
	}

	private Series1D X_find(String seriesText) {
		for (Series1D series : m_series) {
			if (series.getSeriesText().equals(seriesText)) {
				return series;
			}
		}
		return null;
	}

	public void addListener(ISubsourceSeriesUpdateListener listener) {
		// A listener added twice is kept once, so it hears each event once.
		if (!m_listeners.contains(listener)) {
			m_listeners.add(listener);
		}
	}

	public void removeListener(ISubsourceSeriesUpdateListener listener) {
		m_listeners.remove(listener);
	}
}
