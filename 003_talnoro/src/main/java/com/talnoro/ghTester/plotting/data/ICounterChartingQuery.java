/*
 * Adds the time span that a query's data covers.
 */
package com.talnoro.ghTester.plotting.data;

public interface ICounterChartingQuery extends ChartingQuery {

    long getDataFinishTime();

    long getDataStartTime();
}
