package com.talnoro.ghTester.plotting.data;

import com.talnoro.ghTester.plotting.gui.model.SelectedTimeSeries;

/**
 * Controlling interface for getting and setting of data that is used as the
 * x-axis reference set.
 *
 */
public interface ReferenceSetController {

	/**
	 * Flag asking the model whether or not any new queries executed are to
	 * use the current x-axis reference set to re-align all incoming counters
	 * @return true if they are supposed to use the current reference set, false if not
	 */
	public boolean getOffsetReferenceSet();

	/**
	 * Return the currently selected reference set.
	 * Returns null if there is not currently a valid x-axis reference set or
	 * if the chart is in its default state.
	 *
	 * @return the selected reference set
	 */
	public SelectedTimeSeries getSelectedSet();

	/**
	 * Set the boolean flag to pass all incoming counters through the
	 * current x-axis reference set
	 * @param selected
	 */
	public void setOffsetReferenceSet(boolean selected);

	/**
	 * Set the active reference set
	 * @param timeSeries  shared reference object that references a unique set of counters for a test instance
	 */
	public void setSelectedSet(SelectedTimeSeries timeSeries);

	/**
	 * Sets the x-axis offset of the given query
	 *
	 * @param query
	 *            the query to be offset
	 * @return the query
	 */
	public ICounterChartingQuery setXOffset(ICounterChartingQuery query);
}
