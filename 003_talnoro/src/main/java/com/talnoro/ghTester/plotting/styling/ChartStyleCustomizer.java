/*
 * Keeps an ILOG JViews chart's x-axis view steady across a restyle. preApplyStyle records the
 * visible minimum, the visible maximum and the data range, and postApplyStyle puts them back once
 * styling is done, so the two must be called in that order. It also finds the renderer style used
 * for a data set chosen by its unique name.
 */
package com.talnoro.ghTester.plotting.styling;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.plotting.data.MutableDisplayNameDataSet;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.util.styling.IlvStylable;

import java.util.Iterator;
import java.util.logging.Logger;

/**
 * A specific styling customizer for use with an ILOG JViews Chart.
 *
 */
public class ChartStyleCustomizer implements StylingCustomizer {
  /** The logger for this class. */
  private final Logger log = Logger.getLogger("com.talnoro.ghTester.plotting.styling.ChartStyleCustomizer");

  /** Stores the data range of the chart. */
  private IlvDataInterval dataRange;
  /** Stores the xAxis start point. */
  private double xMin;
  /** Stores the xAxis end point. */
  private double xMax;

  /**
   * Walks every data set, casting each one to MutableDisplayNameDataSet. For the set whose unique
   * name matches parm, it asks each renderer in turn for its style at index 1. The first non-null
   * style is returned, and null comes back if no set matches or no renderer has a style.
   */
  public IlvStyle getImplementationSpecificStyle(IlvStylable stylable, Object parm)
      throws GHStylingError {

    if(!(parm instanceof String)) {
      throw new GHStylingError(GHMessages.ChartStyleCustomizer_parmMustBeInatanceOfString);
    }

    if(!(stylable instanceof IlvChart)) {
      throw new GHStylingError(GHMessages.ChartStyleCustomizer_stylableMustBeIlvChart1);
    }

    String dataSetName = (String) parm;
    IlvChart chart = (IlvChart) stylable;

    Iterator<IlvDataSet> dsIt = chart.getDataSetIterator();
    while (dsIt.hasNext()) {
      MutableDisplayNameDataSet currentSet = (MutableDisplayNameDataSet) dsIt.next();
      if(currentSet.getUniqueName().equals(dataSetName)) {
        Iterator<IlvChartRenderer> rIt = chart.getAllRendererIterator();
        while (rIt.hasNext()) {
          IlvChartRenderer currentRenderer = rIt.next();
          IlvStyle rStyle = currentRenderer.getStyle(currentSet, 1);
          if(rStyle!= null) {
            return rStyle;
          }
        }
      }
    }
    return null;
  }

  public void postApplyStyle(IlvStylable stylable) throws GHStylingError {
    if(!(stylable instanceof IlvChart)) {
      throw new GHStylingError(GHMessages.ChartStyleCustomizer_stylableMustBeIlvChart2);
    }
    IlvChart chart = (IlvChart) stylable;
    try {
      // The visible range is restored only when both ends are positive and in order, for example
      // 10 to 50. A zero start, or an empty range such as 20 to 20, is skipped.
      if(this.xMin>0 && this.xMax>0 && this.xMin<this.xMax) {
        chart.getXAxis().setVisibleRange(xMin, xMax);
      }
      // A stored data range with a negative end is left unapplied.
      if(dataRange.min>-1 && dataRange.max>-1){
        chart.getXAxis().setDataRange(dataRange);
      }
    } catch(IllegalArgumentException iae) {
      // The axis may not accept the stored range yet, e.g. when the chart has no data.
      log.info(GHMessages.ChartStyleCustomizer_queryNoRange);
    }
  }

  public void preApplyStyle(IlvStylable stylable) throws GHStylingError {
    if(!(stylable instanceof IlvChart)) {
      throw new GHStylingError(GHMessages.ChartStyleCustomizer_stylableMustBeType);
    }
    IlvChart chart = (IlvChart) stylable;
    xMin = chart.getXAxis().getVisibleMin();
    xMax = chart.getXAxis().getVisibleMax();
    dataRange = chart.getXAxis().getDataRange();
  }
}
