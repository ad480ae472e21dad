/*
 * Holds a data set, a virtual axis index and a test time window for one plotted query, and copies
 * the unique and display names from the data set when it is built. While the real-time flag is
 * set, the finish time is read from the system clock on every call instead of from the stored
 * value.
 */
package com.talnoro.ghTester.plotting.data;

public class DefaultChartingQuery implements ChartingQuery {
    
    protected MutableDisplayNameDataSet dataSet;
    protected int virtualAxis;
    private boolean queryRealTime;
    protected long testStartTime; //unix format
    protected long testFinishTime; //unix format
    
    protected String uniqueName;
    protected String displayName;
    
    public DefaultChartingQuery( MutableDisplayNameDataSet dataSet, 
                                 int virtualAxis, 
                                 long testStartTime, 
                                 long testFinishTime, 
                                 boolean queryRealTime ) {
        this.dataSet = dataSet;
        this.virtualAxis = virtualAxis;
        this.testStartTime = testStartTime;
        this.testFinishTime = testFinishTime;
        this.queryRealTime = queryRealTime;
        
        // The names are read once here, so later renames of the data set do not change them.
        this.uniqueName = dataSet.getUniqueName();
        this.displayName = dataSet.getName();
    }
    
    
    
    public int getDataCount() {
        return dataSet.getDataCount();
    }
    
    public MutableDisplayNameDataSet getDataSet() {
        return dataSet;
    }
    
    
    public String getQueryName() {
        return displayName;
    }
    
    public long getTestFinishTime() {
        
        // The stored testFinishTime is kept while real time is on, and it is returned again once
        // setQueryRealTime(false) is called.
        if ( queryRealTime ) {
            return System.currentTimeMillis(); 
        }
        
        return testFinishTime;
    }
    
    /**
     * Always 0 here; CounterChartingQuery overrides it with the run's execution ID.
     */
    public long getTestInstanceId() {
         return 0;
    }
    
    public long getTestStartTime() {
        return testStartTime;
    }
    
    public String getUniqueName() {
        return uniqueName;
    }
    
    public int getVirtualAxis(){
        return virtualAxis;
    }
    
     
    
    public boolean isQueryRealTime() {
        return queryRealTime;
    }
    
    public void setQueryRealTime(boolean queryRealTime) {
        this.queryRealTime = queryRealTime;
    }

    public void setTestFinishTime(long endTime) {
        testFinishTime = endTime;
    }
    
    public void setVirtualAxis(int selectedAxis) {
        virtualAxis = selectedAxis;
    }
}
