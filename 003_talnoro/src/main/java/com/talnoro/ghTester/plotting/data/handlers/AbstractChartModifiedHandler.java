/*
 * Wraps every data-set add or remove in two final template methods that keep the main chart's x
 * axis consistent, then hand off to the subclass hooks preDataSetsModified and
 * postDataSetsModified. beforeDataSetsModified saves the main chart's visible range and data
 * bounds into fields and may ask the reference-set controller to offset the incoming query.
 * afterDataSetsModified reads those fields back, replaces the bounds with the x extremes found
 * across the whole chart tree, and writes them to the main chart. Because the fields carry state
 * from one call to the other, each modification needs before to run ahead of after.
 */
package com.talnoro.ghTester.plotting.data.handlers;

import com.talnoro.ghTester.plotting.ChartManager;
import com.talnoro.ghTester.plotting.StyledChart;
import com.talnoro.ghTester.plotting.data.ICounterChartingQuery;
import com.talnoro.ghTester.plotting.data.MutableDisplayNameDataSet;
import com.talnoro.ghTester.plotting.data.ReferenceSetController;
import com.talnoro.ghTester.plotting.gui.model.SelectedTimeSeries;

import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.data.IlvDataSet;

import java.util.Iterator;

public abstract class AbstractChartModifiedHandler implements ChartDataModifiedHandler {

	protected ChartManager chartManager;
	protected boolean chooseAxis;
	/**
	 * Count of leading points shown at first; refreshIntialView treats -1 as no limit and lets the
	 * axis choose its own range.
	 */
	protected int initialPoints;
	/**
	 * Filled by beforeDataSetsModified from the main chart's x axis and consumed by
	 * afterDataSetsModified, so they only hold meaningful values between a matching pair of calls.
	 */
	protected double dataMin, dataMax;
	protected IlvDataInterval visibleRange;

	public AbstractChartModifiedHandler(ChartManager chartManager, boolean chooseAxis, int initialPoints) {
		this.chartManager = chartManager;
		this.chooseAxis = chooseAxis;
		this.initialPoints = initialPoints;
	}

	@Override
	public final void afterDataSetsModified(StyledChart chartInfo, ICounterChartingQuery chartQuery, int virtualAxis, boolean setAdded) {
		// Set or update the reference set if necessary
		final ReferenceSetController refController = chartManager.getReferenceSetController();
		final StyledChart parentInfo = chartManager.getChartAndStylingInfo(ChartManager.getMainChartName(), 0);
		// A hierarchy size of exactly one after an add means this was the first set, so its test
		// becomes the reference set and its start and finish times seed the bounds.
		if (setAdded && parentInfo.getAllDataSetsInHeirachy().size() == 1) {
			refController.setSelectedSet(getSelectedTimeSeriesByInstanceId(chartQuery.getTestInstanceId()));
			this.dataMin = chartQuery.getDataStartTime();
			this.dataMax = chartQuery.getDataFinishTime();
		}

		// getChartMaxX returns null when no data set in the tree has points, and in that case the
		// previous bound is kept.
		Double newMax = getChartMaxX(parentInfo);
		if (newMax != null && newMax.doubleValue() != this.dataMax) {
			this.dataMax = newMax;
		}

		Double newMin = getChartMinX(parentInfo);
		if (newMin != null && newMin.doubleValue() != this.dataMin) {
			this.dataMin = newMin;
		}

		// Puts back the visible range saved before the change, so adding or removing a set leaves
		// the user's view where it was.
		parentInfo.setXVisibleRange(visibleRange);

		parentInfo.setXDataMin(this.dataMin);
		parentInfo.setXDataMax(this.dataMax);

		postDataSetsModified(chartInfo, chartQuery, virtualAxis, setAdded);
	}

	public abstract void postDataSetsModified(StyledChart chartInfo, ICounterChartingQuery chartQuery, int virtualAxis, boolean setAdded);

	@Override
	public final int beforeDataSetsModified(StyledChart chartInfo, ICounterChartingQuery chartQuery, int virtualAxis, boolean setAdded) {
		// Apply offset to the dataset if necessary and update the reference set

		final ReferenceSetController refController = chartManager.getReferenceSetController();
		final SelectedTimeSeries refSeries = refController.getSelectedSet();
		final StyledChart parentInfo = chartManager.getChartAndStylingInfo(ChartManager.getMainChartName(), 0);

		visibleRange = parentInfo.getChart().getXAxis().getVisibleRange();

		dataMin = parentInfo.getChart().getXAxis().getDataMin();
		dataMax = parentInfo.getChart().getXAxis().getDataMax();

		// A query from a different test instance than the reference set is always aligned to it.
		// When there is no reference set, or the query comes from the same test, it is offset only
		// if the controller's flag asks for every new set to be realigned.
		if (setAdded) {
			if (refSeries != null && chartQuery.getTestInstanceId() != refSeries.getExecutionID()) {
				refController.setXOffset(chartQuery);
			} else if (refController.getOffsetReferenceSet()) {
				// If the re-scaling is enabled, always set the offset when a new
				// data set gets added
				refController.setXOffset(chartQuery);
			}
		}

		return preDataSetsModified(chartInfo, chartQuery, virtualAxis, setAdded);
	}

	public abstract int preDataSetsModified(StyledChart chartInfo, ICounterChartingQuery chartQuery, int virtualAxis, boolean setAdded);

	protected IlvDataInterval findVisualRangeX() {
		final StyledChart parentInfo = chartManager.getChartAndStylingInfo(ChartManager.getMainChartName(), 0);
		return parentInfo.getChart().getXAxis().getVisibleRange();
	}

	/**
	 * Takes the last point of each data set as that set's largest x, which assumes x values
	 * ascend, then recurses into child charts. For example, sets ending at 40 and 55 with a child
	 * ending at 70 give 70.
	 */
	protected synchronized Double getAxisMaxX(StyledChart chartInfo, Double max) {

		final Iterator<IlvDataSet> dsIt = chartInfo.getChart().getDataSetIterator();
		while (dsIt.hasNext()) {
			IlvDataSet dataSet = dsIt.next();
			if (dataSet.getDataCount() > 0) {
				double data = dataSet.getXData(dataSet.getDataCount()-1);
				if (max == null || data > max) {
					max = data;
				}
			}
		}

		for (StyledChart child : chartInfo.getChildren()) {
			Double data = getAxisMaxX(child, max);
			// The running max is passed down, so a child's result is never smaller than it; a null
			// result is only possible when max was already null.
			if (max == null || (data != null && data > max)) {
				max = data;
			}
		}

		return max;
	}

	/**
	 * Mirror of getAxisMaxX that uses each set's first point as its smallest x.
	 */
	protected synchronized Double getAxisMinX(StyledChart chartInfo, Double min) {

		final Iterator<IlvDataSet> dsIt = chartInfo.getChart().getDataSetIterator();
		while (dsIt.hasNext()) {
			IlvDataSet dataSet = dsIt.next();
			if (dataSet.getDataCount() > 0) {
				double data = dataSet.getXData(0);
				if (min == null || data < min) {
					min = data;
				}
			}
		}

		for (StyledChart child : chartInfo.getChildren()) {
			Double data = getAxisMinX(child, min);
			if (min == null || (data != null && data < min)) {
				min = data;
			}
		}

		return min;
	}

	protected synchronized Double getChartMaxX(StyledChart chartInfo) {
		return getAxisMaxX(getRoot(chartInfo), null);
	}

	protected synchronized Double getChartMinX(StyledChart chartInfo) {
		return getAxisMinX(getRoot(chartInfo), null);
	}

	/**
	 * Walks parent links up to the top chart, so the extremes cover the whole tree whichever chart
	 * was passed in.
	 */
	private StyledChart getRoot(StyledChart chartInfo) {
		StyledChart parentInfo = chartInfo;
		while (parentInfo.getParent() != null) {
			parentInfo = parentInfo.getParent();
		}
		return parentInfo;
	}

	protected SelectedTimeSeries getSelectedTimeSeriesByInstanceId(long testInstanceId) {
		return chartManager.getTimeSeriesController().findTimeSeriesByTestInstanceId(
				testInstanceId);
	}

	protected void refreshIntialView(StyledChart chartInfo, MutableDisplayNameDataSet dataSet, int initialPoints) {
		if (dataSet != null) {
			// With initialPoints 100 and 500 points, the view spans the x values of points 0
			// through 100. With 100 points or fewer, or with -1, the axis picks its own range.
			if (initialPoints != -1 && dataSet.getDataCount() > initialPoints) {
				chartInfo.getChart().getXAxis().setVisibleRange(dataSet.getXData(0), dataSet.getXData(initialPoints));
			} else {
				chartInfo.getChart().getXAxis().setAutoVisibleRange(true);
			}
		}
	}

	protected void setVisualRangeX(IlvDataInterval visualRange, MutableDisplayNameDataSet dataSet, int initialPoints) {
		final StyledChart parentInfo = chartManager.getChartAndStylingInfo(ChartManager.getMainChartName(), 0);
		// When the saved range runs past the axis's current data max, it falls back to the initial
		// view. Otherwise it restores the saved range and ignores any range the axis rejects.
		if (visualRange.getMax() > parentInfo.getChart().getXAxis().getDataMax() ){
			refreshIntialView(parentInfo, dataSet, initialPoints);
		} else{
			try{
				parentInfo.getChart().getXAxis().setVisibleRange(visualRange);
			} catch (IllegalArgumentException e){
				// Ignore a range the axis rejects
			}
		}
	}
}
