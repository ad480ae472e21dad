package com.talnoro.ghTester.plotting.data.handlers;

import com.talnoro.ghTester.plotting.StyledChart;
import com.talnoro.ghTester.plotting.data.ICounterChartingQuery;

/**
 * Interface that can be implemented by clients to process changes to charts
 * that contain real-time data.  Users should implement this if they need to
 * perform any kind of post modification actions.
 *
 */
public interface RealTimeDataChangeHandler extends ChartDataModifiedHandler {

    /**
     * Called once the underlying data set has been modified.
     *
     * @param chartInfo the chart that this event occurred against.
     * @param chartQuery the {@link ICounterChartingQuery query} for this change.
     * @param autoScroll {@code true} if auto scroll was enabled when this update
     *     happened, otherwise {@code false}.
     */
    void dataChanged(StyledChart chartInfo, ICounterChartingQuery chartQuery, final boolean autoScroll);

}
