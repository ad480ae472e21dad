package com.talnoro.ghTester.plotting.data;

import com.talnoro.ghTester.plotting.gui.model.SelectedTimeSeries;

import java.util.Collection;
import java.util.List;

/**
 * Controlling interface for adding, removing and finding a set time series.
 *
 */
public interface TimeSeriesController {

	/**
	 * Add a new temporary time series
	 * @param seriesToAdd the series to add
	 * @return true if successful, false otherwise
	 */
    public boolean addTimeSeries(Collection<SelectedTimeSeries> seriesToAdd);

	/**
	 * Clears all the time series
	 */
	public void clearTimeSeries();

	/**
	 * Given a test instance ID return the SelectedTimeSeries that relates to
	 * that instance.
     *
	 * @param testId
	 *            the instance ID to search for
	 * @return the series corresponding to the ID
	 */
	public SelectedTimeSeries findTimeSeriesByTestInstanceId(long testId);

	/**
	 * The number of time series
	 * @return the number of time series
	 */
    public int getNumOfTimeSeries();

	/**
	 * Get all the time series
     *
	 * @return the complete list of all the time series
	 */
	public List<SelectedTimeSeries> getTimeSeries();

	/**
	 * Removes the given time series.
	 * If there is an error it will return false
	 * @param seriesToRemove the time series
	 * @return true if successful, false otherwise
	 */
    public boolean removeTimeSeries(Collection<SelectedTimeSeries> seriesToRemove);
}
