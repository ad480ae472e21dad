/*
 * Describes one plotted query: its data set, its names, its axis, its test time window, and
 * whether the finish time follows the current clock.
 */
package com.talnoro.ghTester.plotting.data;

public interface ChartingQuery {
    int getDataCount();

    MutableDisplayNameDataSet getDataSet();

    String getQueryName();
    
    long getTestFinishTime();
    
    long getTestInstanceId();

    long getTestStartTime();

    String getUniqueName();

    int getVirtualAxis();

    boolean isQueryRealTime();

    void setQueryRealTime(boolean queryRealTime);

    void setTestFinishTime(long endTime);

    void setVirtualAxis(int selectedAxis);
}
