/*
 * Names the series set that grew and the series that one merge added to it.
 */
package com.talnoro.ghviewer.dictionary.update;

import com.talnoro.ghviewer.dictionary.series.Series1D;
import com.talnoro.ghviewer.dictionary.series.Series2D;

import java.util.Collection;
import java.util.Collections;

/**
 * An execution recorded new series of a subsource.
 */
public class SubsourceSeriesInfoEvent {

	private final Series2D m_series2D;
	private final Collection<Series1D> m_added;

	public SubsourceSeriesInfoEvent(Series2D series2D, Collection<Series1D> added) {
		m_series2D = series2D;
		// An unmodifiable view, not a copy: listeners cannot change it, but changes to the passed
		// collection still show through.
		m_added = Collections.unmodifiableCollection(added);
	}

	public Series2D getSeries2D() {
		return m_series2D;
	}

	public Collection<Series1D> getAddedSeries() {
		return m_added;
	}
}
