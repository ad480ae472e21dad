/*
 * Keeps the list of selected time series for a chart manager: it adds only entries not already
 * present, and it removes, clears and finds entries by execution ID. Changes are not pushed on
 * their own; callers must call notifyChartManager, which passes the live list to the chart
 * manager's change event.
 */
package com.talnoro.ghTester.plotting.data;

import com.talnoro.ghTester.plotting.ChartManager;
import com.talnoro.ghTester.plotting.gui.model.SelectedTimeSeries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ChartManagerTimeSeriesController implements TimeSeriesController {
    
    private final List<SelectedTimeSeries> selectedTimeSeries;
    private final ChartManager chartManager;
    
    public ChartManagerTimeSeriesController( ChartManager chartManager ) {
        // The default backing store is a synchronized list, so each single list call synchronizes
        // on the list.
        this( chartManager, Collections.synchronizedList(new ArrayList<SelectedTimeSeries>()) );
    }
    
    public ChartManagerTimeSeriesController( ChartManager chartManager, List<SelectedTimeSeries> timeSeries ) {
        this.selectedTimeSeries = timeSeries;
        this.chartManager = chartManager;
    }
    
    /**
     * Returns true if at least one element was new. Duplicates are found with contains, so they
     * depend on SelectedTimeSeries equality, and an element repeated within seriesToAdd is added
     * once.
     */
    public boolean addTimeSeries( Collection<SelectedTimeSeries> seriesToAdd ) {
        boolean modified = false;
        for (SelectedTimeSeries data : seriesToAdd) {
            if(!selectedTimeSeries.contains(data)) {
                modified = true;
                selectedTimeSeries.add(data);
            }
        }
        
        return modified;
    }

    public void clearTimeSeries() {
        selectedTimeSeries.clear();
    }
    
    
    /**
     * Scans the list in order and returns the first series whose execution ID matches, or null
     * when none matches or the list is empty.
     */
    public SelectedTimeSeries findTimeSeriesByTestInstanceId( long testInstanceId ) {
        
        for (SelectedTimeSeries checkItem : selectedTimeSeries) {
            if ( checkItem.getExecutionID() == testInstanceId ) {
                return checkItem;
            }
        }
        
        return null;
    }

    public int getNumOfTimeSeries() {
        return selectedTimeSeries.size();
    }
 
    /**
     * Returns the backing list itself, so changes made through it change this controller's
     * selection.
     */
    public List<SelectedTimeSeries> getTimeSeries() {
        return selectedTimeSeries;
    }

    public void notifyChartManager() {
        chartManager.fireSelectedTimeSeriesChangedEvent( getTimeSeries() );
    }

    public boolean removeTimeSeries(Collection<SelectedTimeSeries> seriesToRemove) {
        return selectedTimeSeries.removeAll(seriesToRemove);
    }

}
