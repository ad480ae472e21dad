/*
 * Carries a series and an event type to observers of the series executor. SERIES_COMPLETE is the
 * only type defined here.
 */
package com.talnoro.ghTester.performance;

public class DistributedTestSeriesEvent {

	public final static int SERIES_COMPLETE = 1;

	private final DistributedTestSeries m_series;
	private final int m_type;

	public DistributedTestSeriesEvent( DistributedTestSeries series, int type)
	{
		m_series = series;
		m_type = type;
	}

	public int getType()
	{
		return m_type;
	}

	public DistributedTestSeries getSeries()
	{
		return m_series;
	}

}
