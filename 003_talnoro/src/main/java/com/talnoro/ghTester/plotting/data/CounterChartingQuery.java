/*
 * Binds a data set to a selected test run, a dictionary counter and a Series1D. The test window
 * comes from the run, and a non-positive end time marks the query as real time. Data start and
 * finish come from the Series1D, and the test instance is the run's execution ID. Legend text is
 * written into the data set's name.
 */
package com.talnoro.ghTester.plotting.data;

import com.talnoro.ghTester.plotting.gui.model.SelectedTimeSeries;
import com.talnoro.ghviewer.dictionary.IDictionaryCounter;
import com.talnoro.ghviewer.dictionary.series.Series1D;

public class CounterChartingQuery extends DefaultChartingQuery implements ICounterChartingQuery {
    
    private final Series1D series1d;
    private final SelectedTimeSeries timeSeries;
    private final IDictionaryCounter counter;
    private String legendDisplay;
    
    
    public CounterChartingQuery( MutableDisplayNameDataSet dataSet, 
                                 int virtualAxis, 
                                 SelectedTimeSeries timeSeries, 
                                 IDictionaryCounter counter, 
                                 Series1D series1d ) {
        
        // For example, an end time of 0 or -1 makes the query real time, so getTestFinishTime then
        // reports the current clock.
        super( dataSet, 
               virtualAxis, 
               timeSeries.getStartTime(), 
               timeSeries.getEndTime(), 
               timeSeries.getEndTime() <= 0 );
        
        // Replaces the names set by the superclass only when the data set supplies them; the
        // superclass takes displayName from getName, while this takes it from getDisplayName.
        if ( dataSet.getDisplayName() != null ) {
            displayName = dataSet.getDisplayName();
        }
        
        if ( dataSet.getUniqueName() != null ) {
            uniqueName = dataSet.getUniqueName();
        }
        
        this.timeSeries = timeSeries;
        this.series1d = series1d;
        this.counter = counter;
        
        this.legendDisplay = dataSet.getDisplayName();
    }
    
    
    public IDictionaryCounter getCounter() {
        return counter;
    }


    public long getDataFinishTime() {
        return series1d.getEndTime();
    }


    public long getDataStartTime() {
        return series1d.getStartTime();
    }
    
    public String getLegendDisplay() {
        return legendDisplay;
    }
    

    public Series1D getSeries1D() {
        return series1d;
    }
    
    
    public int getSummaryType() {
        return dataSet.getSummaryType();
    }


    public long getTestInstanceId() {
        return timeSeries.getExecutionID();
    }
    
    /**
     * Replaces the data set and renames it to its display name with exponent; legendDisplay and
     * the cached names stay unchanged.
     */
    public void setDataSet( MutableDisplayNameDataSet dataSet ) {
        this.dataSet = dataSet;
        this.dataSet.setName( dataSet.getDisplayNameWithExponent() );
    }
    
    public void setLegendDisplay(String legendDisplay) {
        this.legendDisplay = legendDisplay;
        this.dataSet.setName( this.legendDisplay );
    }
    
    public void setSummaryType(int summaryType) {
        if ( dataSet != null ) {
            dataSet.setSummaryType( summaryType );
        }
    }
 
    
    public String toString() {
        return displayName + ":" + virtualAxis;
    }
}
