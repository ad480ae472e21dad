/*
 * Tracks a reference time series and an offset mode, and shifts cached counter queries along the x
 * axis so that runs line up with the reference run's start or with zero. Changing the offset mode
 * restyles the main chart's axis steps definition. Choosing a reference set reapplies offsets to
 * every cached query, rebuilds the x data range, keeps the visible window at the same place within
 * that range, and fires an event. setXOffset applies the current mode to one query.
 */
package com.talnoro.ghTester.plotting.data;

import com.talnoro.ghTester.plotting.ChartManager;
import com.talnoro.ghTester.plotting.StyledChart;
import com.talnoro.ghTester.plotting.gui.model.SelectedTimeSeries;
import com.talnoro.ghTester.plotting.styling.ChartStylingMediator;
import com.talnoro.ghTester.plotting.styling.FamilyStylingRule;
import com.talnoro.ghTester.plotting.styling.GHStylingError;
import com.talnoro.ghTester.plotting.styling.StyleCommand;
import com.talnoro.ghTester.plotting.util.QueryNameAndAxis;

import ilog.views.chart.IlvDataInterval;

import java.util.logging.Logger;

public class DefaultReferenceSetController implements ReferenceSetController {
    
    private final Logger log = Logger.getLogger("com.talnoro.ghTester.plotting.data.DefaultReferenceSetController");
    
    private static final String TIME_STEPS_CSS_FUNC = "@#stepsDefinition";
    private static final String ZERO_OFFSET_CSS_FUNC = "@#offsetStepsDefinition";
    

    private boolean offset;
    private SelectedTimeSeries referenceSet;
    private final ChartManager chartManager;
    
  
    public DefaultReferenceSetController( ChartManager chartManager ) {
        this.chartManager = chartManager;
    }
    
    private void changeAxisStepsDefiniton( boolean offset ) throws GHStylingError {
        
        // Builds a general chart command on the chartScale selector with axisIndex -1, whose
        // stepsDefinition names one of the two step functions.
        StyleCommand stepDefCommand = new StyleCommand(StyleCommand.CommandType.GENERAL_CHART, "chartScale[axisIndex=\"-1\"]");

        if ( offset ) {
           stepDefCommand.addCommand("stepsDefinition", ZERO_OFFSET_CSS_FUNC);
        }
        else {
           stepDefCommand.addCommand("stepsDefinition", TIME_STEPS_CSS_FUNC);
        }
        
        StyledChart parentInfo = chartManager.getChartAndStylingInfo( ChartManager.getMainChartName(), 0 );
        ChartStylingMediator stylingMediator = chartManager.getStylingMediator( ChartManager.getMainChartName(), 0 );
        
        // The family rule is registered only while applyStyle runs and is removed afterwards.
        FamilyStylingRule familyStylingRule = new FamilyStylingRule( "Axis Renderer", parentInfo );
        stylingMediator.addStylingRule( familyStylingRule );
        stylingMediator.applyStyle(stepDefCommand);
        stylingMediator.removeStylingRule( familyStylingRule );
    }
    
    
    public boolean getOffsetReferenceSet() {
        return offset;
    }
    
    public SelectedTimeSeries getSelectedSet() {
        return referenceSet;
    }


    private ICounterChartingQuery setOffsetForQuery( ICounterChartingQuery query, boolean zeroBased ) {
        
        long delta = 0;
        
        if ( query != null ) {
            // The offset applies in zero-based mode, or when a reference exists and the query
            // belongs to another run. The reference run's own queries, and every query when there
            // is no reference, have their offset reset.
            if ( zeroBased || (referenceSet != null && query.getTestInstanceId() != referenceSet.getExecutionID())  ) {
                //activate the offset            
                long queryStart = query.getTestStartTime();
                
                long seriesStart = zeroBased ? 0 : referenceSet.getStartTime();
                
                // delta equals seriesStart minus queryStart. For example, a reference start of
                // 1000 and a query start of 1600 give -600; in zero-based mode, a query start of
                // 1600 gives -1600.
                delta = Math.abs( seriesStart - queryStart );
                if ( queryStart > seriesStart )
                    delta = -delta;
                
                query.getDataSet().setXOffset( delta );
            }
            else {
                query.getDataSet().resetOffset();
            }
        }
        
        return query;
    }
    
    public synchronized void setOffsetReferenceSet(boolean offset) {
        
        //if changed then update the axis
        if ( offset != this.offset ) {
            
            try {
               changeAxisStepsDefiniton( offset );     
            }
            catch(GHStylingError e) {
                log.warning("Error Applying the Offset Time Steps Definition" );
            }

        }
        
        this.offset = offset;
    }
    
    @Override
    public void setSelectedSet(SelectedTimeSeries selectedTimeSeries) {
        
        this.referenceSet = selectedTimeSeries;
        // referenceSet stays null, but the event below carries a placeholder series that starts
        // and ends now, with execution ID 0.
        if ( selectedTimeSeries == null ) {
            //if the selected time series is null, this means that we can just use the current time
            //for whenever we include a new time series
            long time = System.currentTimeMillis();
            selectedTimeSeries = new SelectedTimeSeries( time, time, 0, null, null, null);
        }
        
        StyledChart parentInfo = chartManager.getChartAndStylingInfo( ChartManager.getMainChartName(), 0 );
        
        IlvDataInterval dataInterval = parentInfo.getChart().getXAxis().getDataRange();
        IlvDataInterval visibleInterval = parentInfo.getChart().getXAxis().getVisibleRange();
        
        // Example: data from 0 with visible range 200 to 500 gives offset 200 and length 300, so a
        // new data range starting at 50 shows 250 to 550.
        double visibleLength = visibleInterval.getLength();
        double visibleOffset = visibleInterval.min - dataInterval.min;

        //reset the offset for each
        for ( QueryNameAndAxis queryAxis : chartManager.getQueryCache().keySet() ) {
            ICounterChartingQuery query = chartManager.getQueryCache().get( queryAxis );
            setOffsetForQuery( query, offset);
        }
        
        //now set the visible range
        IlvDataInterval newDataRange = chartManager.getXDataInterval();
        
        // When no x data interval is reported, both ranges stay unchanged and no event is fired.
        if (newDataRange != null ) {
            IlvDataInterval newVisibleRange = new IlvDataInterval( newDataRange.min + visibleOffset, 
                                                                   newDataRange.min + visibleOffset + visibleLength );

            parentInfo.setXDataRange( newDataRange );
            parentInfo.setXVisibleRange( newVisibleRange );
        
            chartManager.fireReferenceSetUpdated(selectedTimeSeries);
        }

    }


    @Override
    public ICounterChartingQuery setXOffset(ICounterChartingQuery target) {
        
        return setOffsetForQuery( target, offset );
    }

}
