/*
 * Draws on an overview chart a rectangle for the visible data window of a target chart, and keeps
 * it in step. The constructor starts from the target's current window and hooks listeners onto its
 * x axis, its first y axis and its data source. Visible-range changes and data-set content changes
 * all lead to update, which copies a visible window into the indicator.
 */
package com.talnoro.ghTester.plotting.util;

import com.talnoro.ghTester.plotting.StyledChart;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvDataWindow;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDataSource;
import ilog.views.chart.event.AxisChangeEvent;
import ilog.views.chart.event.AxisListener;
import ilog.views.chart.event.AxisRangeEvent;
import ilog.views.chart.event.DataSetContentsEvent;
import ilog.views.chart.event.DataSetListener;
import ilog.views.chart.event.DataSetPropertyEvent;
import ilog.views.chart.event.DataSourceEvent;
import ilog.views.chart.event.DataSourceListener;
import ilog.views.chart.graphic.IlvDataIndicator;

import java.util.Iterator;

/**
 * An indicator that displays the boundaries of the visible area of a given view in the overview chart.
 * 
 * 
 */
public class OverviewIndicator extends IlvDataIndicator implements DataSetListener {
	
	private final IlvChart theChart;
	private final StyledChart parentChart;

	public OverviewIndicator(IlvChart chart, StyledChart parentChart) {
		super(0, 
			  chart.getCoordinateSystem(0).getVisibleWindow(), 
			  null);
		
		this.theChart = chart;
		this.parentChart = parentChart;
		this.theChart.getXAxis().addAxisListener(new AxisListener() {
			
			public void axisChanged(AxisChangeEvent evt) {
				// we don't care
			}
			
			public void axisRangeChanged(AxisRangeEvent event) {
				// Reacts only once the visible range has actually changed, and ignores other range
				// notifications.
				if (event.isChangedEvent() && event.isVisibleRangeEvent()) {
					update();
				}					
			}
		});
		
		this.theChart.getYAxis(0).addAxisListener(new AxisListener() {
			
			public void axisChanged(AxisChangeEvent evt) {
				// we don't care
			}
			
			public void axisRangeChanged(AxisRangeEvent evt) {
				if (evt.isChangedEvent() && evt.isVisibleRangeEvent()) {
					update();
				}					
			}
		});
		
		// Data-set listeners are attached only when the source fires a change event, through
		// refreshDataSetListeners.
		this.theChart.getDataSource().addDataSourceListener(new DataSourceListener() {
			
			public void dataSourceChanged(DataSourceEvent evt) {
				//The data source has changed => add listeners to its data sets
				refreshDataSetListeners(evt.getDataSource());
			}
		});
		
	}
	
    public void dataSetContentsChanged(DataSetContentsEvent evt) {
		// the indicator's data were changed => we have to update
    	update();        
    }

    public void dataSetPropertyChanged(DataSetPropertyEvent evt) {
    	// we don't care 
    }
    
    /**
     * Returns the chart whose view this indicator tracks; the overview interactor scrolls this
     * chart while the indicator is dragged.
     */
    public IlvChart getTargetChart() {
    	return theChart;
    }
    
    private void refreshDataSetListeners(IlvDataSource dataSource) {
		Iterator<IlvDataSet> dIt = dataSource.getDataSetIterator();
		
		while (dIt.hasNext()) {
			IlvDataSet dataSet = dIt.next();
			
			dataSet.addDataSetListener(this);
		}
    }
    
    /**
     * Both axis and data-set callbacks reach this method, and the window it picks is passed
     * directly to setDataWindow.
     */
    private synchronized void update() {
    	IlvDataWindow dataWindow = null;
    	
    	// When the target has no data sets, the parent chart's visible window is shown instead.
    	if (theChart.getDataSource().getDataSetCount() <= 0) {
    		dataWindow = this.parentChart.getChart().getCoordinateSystem(0).getVisibleWindow();
    	} else {
    		dataWindow = theChart.getCoordinateSystem(0).getVisibleWindow();
    	}
    	
    	setDataWindow(dataWindow);
    }
}
