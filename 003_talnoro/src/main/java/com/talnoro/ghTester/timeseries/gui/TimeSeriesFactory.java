/*
 * Contract for a time series type: an id string and a display name.
 */
package com.talnoro.ghTester.timeseries.gui;

public interface TimeSeriesFactory {
	String getTypeId();
	String getTypeName();
}
