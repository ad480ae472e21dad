/*
 * Holds one fixed list of time-series factories, built once when the class loads; the list holds
 * only the latency factory.
 */
package com.talnoro.ghTester.timeseries;

import com.talnoro.ghTester.timeseries.gui.LatencyTimeSeriesFactory;
import com.talnoro.ghTester.timeseries.gui.TimeSeriesFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Registry {

    public static final Registry INSTANCE = new Registry();

    private final List<TimeSeriesFactory> timeSeriesFactories;

    private Registry() {
        List<TimeSeriesFactory> timeSeriesFactories = new ArrayList<TimeSeriesFactory>();
        timeSeriesFactories.add(new LatencyTimeSeriesFactory());
        // Wrapped as unmodifiable so callers of getTimeSeriesFactories can read the shared list,
        // but any add or remove throws UnsupportedOperationException.
        this.timeSeriesFactories = Collections.unmodifiableList(timeSeriesFactories);
    }

    public List<TimeSeriesFactory> getTimeSeriesFactories() {
        return timeSeriesFactories;
    }

}
