package com.talnoro.ghTester.plotting.data.handlers;

import com.talnoro.ghTester.plotting.ChartManager;
import com.talnoro.ghTester.plotting.StyledChart;
import com.talnoro.ghTester.plotting.data.ICounterChartingQuery;

/**
 * A default {@link ChartDataModifiedHandler} for static dataSets.
 *
 */
public class DefaultStaticDataModifiedHandler extends AbstractChartModifiedHandler {
	/**
	 * Creates a new default handler.
	 *
	 * @param chartManager the {@link ChartManager} this handler is presiding
	 *     over.
	 * @param chooseAxis {@code true} if you want the handling logic to try and
	 *     make sensible choices for the axis, otherwise {@code false}.
	 * @param initialPoints The number of initial points that should be
	 *     displayed to the user.
	 */
	public DefaultStaticDataModifiedHandler(final ChartManager chartManager, final boolean chooseAxis, final int initialPoints) {
		super(chartManager, chooseAxis, initialPoints);
	}

	/**
	 * No preparation is done before a modification. -1 is returned for every call, including the
	 * first.
	 */
	public int preDataSetsModified(final StyledChart chartInfo, final ICounterChartingQuery chartQuery, final int previousYOffset, final boolean firstCall) {
		return -1;
	}

	/**
	 * Nothing is done after a modification, whether or not it succeeded.
	 */
	public void postDataSetsModified(final StyledChart chartInfo, final ICounterChartingQuery chartQuery, final int previousYOffset, final boolean success) {
	}



}
