package com.talnoro.ghTester.plotting.data.handlers;

import com.talnoro.ghTester.plotting.ChartManager;
import com.talnoro.ghTester.plotting.StyledChart;
import com.talnoro.ghTester.plotting.data.ICounterChartingQuery;
import com.talnoro.ghTester.plotting.data.MutableDisplayNameDataSet;
import com.talnoro.ghTester.plotting.util.ChartProperty;

import ilog.views.chart.IlvDataInterval;

/**
 * A default {@link ChartDataModifiedHandler} for real time (live) dataSets.
 *
 */
public class DefaultRealTimeDataModifiedHandler extends AbstractChartModifiedHandler implements RealTimeDataChangeHandler {

	/**
	 * Creates a new default handler.
	 *
	 * @param chartManager the {@link ChartManager} this handler is presiding
	 *     over.
	 * @param changeAxis {@code true} if you want the handling logic to be
	 *     allowed to change the axis, otherwise {@code false}.
	 * @param initialPoints The number of initial points that should be
	 *     displayed to the user.
	 */
	public DefaultRealTimeDataModifiedHandler(final ChartManager chartManager, final boolean changeAxis, final int initialPoints) {
		super(chartManager, changeAxis, initialPoints);
	}

	@Override
	public void dataChanged(final StyledChart chartInfo, final ICounterChartingQuery chartQuery, final boolean autoScroll) {
		// Read before the X data max is changed below, so the width used for auto scroll is the
		// one that was on screen.
		final IlvDataInterval visualRangeX = findVisualRangeX();
		final MutableDisplayNameDataSet dataSet = chartQuery.getDataSet();

		final StyledChart parentInfo = chartManager.getChartAndStylingInfo(ChartProperty.getMainChartName(), 0);

		// Check to see if we need to reset the Max X value for the data range
		double currentMaxXDataRange = parentInfo.getChart().getXAxis().getDataMax();
		Double currentChartMaxX = getChartMaxX(chartInfo);
		final double maxXDataRange;
		// The data max only ever grows. A null chart max, or one not above the main chart's max,
		// leaves both charts unchanged.
		if ((currentChartMaxX != null) && (currentChartMaxX > currentMaxXDataRange)) {
			parentInfo.setXDataMax(currentChartMaxX);
			chartInfo.setXDataMax(currentChartMaxX);
			maxXDataRange = currentChartMaxX;
		} else {
			maxXDataRange = currentMaxXDataRange;
		}

		// The initial view is reset only when the main chart has a single data set and no child
		// charts, and only once that data set holds more than initialPoints points.
		if ((parentInfo.getChart().getDataSource().getDataSetCount() == 1) && (parentInfo.getChildren().size() == 0)) {
			if (dataSet.getDataCount() > initialPoints) {
				refreshIntialView(chartInfo, dataSet,initialPoints);
			}
		}

		if (autoScroll) {
			// Keep the current visible width and move the window to the end of the data
			IlvDataInterval tmpRange = parentInfo.getChart().getXAxis().getDataRange();
			// For example, a visible range of 40..100 is 60 wide. With a data max of 250 the
			// window moves to 190..250.
			double dataRange = Math.abs(visualRangeX.max - visualRangeX.min);
			parentInfo.setXVisibleMax(tmpRange.max);
			parentInfo.setXVisibleMin(tmpRange.max - dataRange);
		} else {
			setVisualRangeX(visualRangeX, chartQuery.getDataSet(), initialPoints);
		}

	}

	/**
	 * Does nothing before a modification and returns -1 for every call.
	 */
	@Override
	public int preDataSetsModified(StyledChart chartInfo, ICounterChartingQuery chartQuery, int previousYOffset,	boolean firstCall) {
		return -1;
	}

	@Override
	public void postDataSetsModified(StyledChart chartInfo, ICounterChartingQuery chartQuery, int previousYOffset, boolean success) {
	}

}
