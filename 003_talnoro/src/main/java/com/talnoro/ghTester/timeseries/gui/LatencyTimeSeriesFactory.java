/*
 * Describes the latency time series type through a fixed type id string and a localised display
 * name.
 */
package com.talnoro.ghTester.timeseries.gui;

import com.talnoro.ghTester.nls.GHMessages;

public class LatencyTimeSeriesFactory implements TimeSeriesFactory {
	private static final String TYPE_ID = "com.greenhat.latency";

	@Override
	public String getTypeId() {
		return TYPE_ID;
	}

	@Override
	public String getTypeName() {
        return GHMessages.LatencyTimeSeriesFactory_name;
	}

}
