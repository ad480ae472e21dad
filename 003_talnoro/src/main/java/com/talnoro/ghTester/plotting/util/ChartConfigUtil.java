package com.talnoro.ghTester.plotting.util;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.nls.GHMessages;

import java.util.Date;

/**
 * A class for picking out various attributes out of a SimpleXMLConfig
 * that are nested a bit deeper than "entity data".
 *
 */
public class ChartConfigUtil {

    private static final String SELECTED_TIME_SERIES = "selected-time-series"; //$NON-NLS-1$
    private static final String TIME_SERIES = "time-series"; //$NON-NLS-1$

    /**
     * Get the start time for the first time series within a chart.
     *
     * @param chartConfig
     * @return The start time for the first series, or the epoch if none is set.
     * @throws ConfigException if there was a problem getting a sub-config
     */
    public static Date getStartOfFirstSelectedSeries(SimpleXMLConfig chartConfig) throws ConfigException {
        // Each missing level raises its own message key, so the error tells which element is
        // absent: the selected-time-series element or the time-series inside it.
        Config selectedTimeSeries = chartConfig.getChild(SELECTED_TIME_SERIES);
        if (selectedTimeSeries == null) {
            throw new ConfigException(GHMessages.ChartConfigUtil_thereAppearsToBeNoTimeSeries3);
        }

        Config timeSeries = selectedTimeSeries.getChild(TIME_SERIES);
        if (timeSeries == null) {
            throw new ConfigException(GHMessages.ChartConfigUtil_thereAppearsToBeNoTimeSeries4);
        }

        // A missing start-time attribute falls back to 0, which the Date below turns into the
        // epoch instead of an error.
        long startDate = timeSeries.getLong("start-time", 0); //$NON-NLS-1$

        return new Date (startDate);
    }

    /**
     * Get the end time for the first time series within a chart.
     *
     * @param chartConfig
     * @return The end time for the first series, or the epoch if none is set.
     * @throws ConfigException if there was a problem getting a sub-config
     */
    public static Date getEndOfFirstSelectedSeries(SimpleXMLConfig chartConfig) throws ConfigException {
        Config selectedTimeSeries = chartConfig.getChild(SELECTED_TIME_SERIES);
        if (selectedTimeSeries == null) {
            throw new ConfigException(GHMessages.ChartConfigUtil_thereAppearsToBeNoTimeSeries1);
        }

        // Same lookup as the start-time method, with separate message keys for this caller.
        Config timeSeries = selectedTimeSeries.getChild(TIME_SERIES);
        if (timeSeries == null) {
            throw new ConfigException(GHMessages.ChartConfigUtil_thereAppearsToBeNoTimeSeries2);
        }

        // A missing end-time reads as 0, the epoch.
        long endDate = timeSeries.getLong("end-time", 0); //$NON-NLS-1$

        return new Date (endDate);
    }
}
