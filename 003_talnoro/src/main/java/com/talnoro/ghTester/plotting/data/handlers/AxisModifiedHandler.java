package com.talnoro.ghTester.plotting.data.handlers;

import com.talnoro.ghTester.plotting.ChartManager;

/**
 * beforeAxisModified runs ahead of an axis add or remove, and afterAxisModified runs after it. An
 * implementation may carry state between the two calls.
 */
public interface AxisModifiedHandler {
	
	/**
	 * Fired when an axis has been added or removed
	 * @param chartManager
	 * @param virtualAxis
	 * @param wasRemoved
	 * @throws AxisModifiedException
	 */
	public void afterAxisModified(ChartManager chartManager, int virtualAxis, boolean wasRemoved) throws AxisModifiedException;
	
	/**
	 * Fired before an axis has been added or removed
	 * @param chartManager
	 * @param virualAxis
	 * @param wasRemoved
	 * @throws AxisModifiedException
	 */
	public void beforeAxisModified(ChartManager chartManager, int virualAxis, boolean wasRemoved) throws AxisModifiedException;
	

}
