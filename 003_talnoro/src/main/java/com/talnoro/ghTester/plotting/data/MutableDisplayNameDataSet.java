package com.talnoro.ghTester.plotting.data;

import com.talnoro.ghviewer.dictionary.IDictionaryUnit;
import com.talnoro.ghviewer.dictionary.series.InvalidSlotException;
import com.talnoro.ghviewer.dictionary.series.TimeSeriesData;
import com.talnoro.ghviewer.dictionary.update.ITimeSeriesDataUpdateListener;
import com.talnoro.ghviewer.dictionary.update.TimeSeriesDataEvent;

import ilog.views.chart.data.IlvAbstractDataSet;
import ilog.views.chart.data.IlvDataPoints;

import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * An IlvDataSet backed by a TimeSeriesData set. Additionally provides a display name
 * that can include the scale applied to the Y values.
 */
public class MutableDisplayNameDataSet extends IlvAbstractDataSet implements ITimeSeriesDataUpdateListener {

	/**
	 * The uniqueName is used for equality and as the "uniqueName" chart property; displayName is
	 * shown to the user.
	 */
	private final String displayName;
	private final String uniqueName;
	private long xOffset = 0L;
	private long startTimeOffset = 0L;

	// maintain the running maximum
	// this is worked out by looking at all the data, then
	// adding each data item as it arrives
	private double maxY = Double.MIN_VALUE;

	// maintain a running minimum
	private double minY = Double.MAX_VALUE;

	// flag to control whether we normalise the graph values so that they are all fit on the same
	// axis
	private boolean yScalingEnabled = false;

	// calculated exponent for the Y data - this is used as the power of ten required in order
	// to produce a closer to scale value to graph, calculated from the current running max Y
	// e.g. 123 will result in an exponent 1, as 10^1 (10) will give an approximate factor.
	// similarly, 23 will result in an exponent of 0
	private int yScaleExponent = 0;

	// effective scale of the value for the graph - when Y scaling is *enabled*
	// this corresponds to the actual scale value - in the above examples
	// 10 and 1 for exponents 1 and 0 respectively.
	// note that when scaling is *disabled*, this value is set to 1 so that calculations
	// are symetrical, but it does NOT affect yScaleExponent
	private double yScale = 1.0;

	private int summaryType;

	private TimeSeriesData timeSeriesData;

	private IDictionaryUnit unit;


	/**
	 * Constructor
	 */
	public MutableDisplayNameDataSet(String uniqueName, String displayName) {
		this.displayName = displayName;
		this.uniqueName = uniqueName;
		this.timeSeriesData = null;
		this.summaryType = TimeSeriesData.DATA_SLOT_COMPLETE_SERIES;
		putProperty("uniqueName", uniqueName, false);
	}

	/**
	 * Constructor
	 */
	public MutableDisplayNameDataSet(TimeSeriesData timeSeriesData, String uniqueName, String displayName, int summaryType, long startTime) {
		this(uniqueName, displayName);
		this.timeSeriesData = timeSeriesData;
		this.summaryType = summaryType;
		this.startTimeOffset = startTime;
		this.unit = timeSeriesData.getCounter().getUnit();

		// pre-cache the min and max values for calculating appropriate axis scales
		try {
			// If the summary slot is invalid, this throws, and minY and maxY keep their initial
			// values.
			List<Double> xVals = timeSeriesData.getXYLine(summaryType).getXAxis();
			List<Double> yVals = timeSeriesData.getXYLine(summaryType).getYAxis();
			Iterator<Double> xIt = xVals.iterator();
			Iterator<Double> yIt = yVals.iterator();

			// Walks the X and Y lists in pairs and stops at the end of the shorter one.
			while (xIt.hasNext() && yIt.hasNext()) {
				checkValues(xIt.next(), yIt.next());
			}

			calculateYScale();

		} catch (InvalidSlotException e) {
			// no values in a matched list - do nothing
		}
		// Registered only after the pre-scan, so updates arriving later go through fireDataUpdate;
		// dispose removes it.
		timeSeriesData.addListener(this);

	}

	/**
	 * Validate Y-values and maintain the values for minimum and maximum values, so that we can
	 * later scale the graph.
	 * @param x
	 * @param y
	 */
	private void checkValues(double x, double y) {
		if (y < minY) {
			minY = y;
		}
		if (y > maxY) {
			maxY = y;
		}
	}

	/**
	 * Enable or disable whether we want to allow scaling of the Y axis
	 * values.
	 * @param enabled
	 */
	public void setYScalingEnabled(boolean enabled) {
		this.yScalingEnabled = enabled;
		// The name is rebuilt from getYScaleExponent, which is 0 when scaling is off, so disabling
		// restores the plain display name.
		this.setName(this.getDisplayNameWithExponent());
	}

	/**
	 * Return the appropriate exponent for this data. It WILL be negative if there are
	 * only very small values for the axis, for example, very small fractional values
	 * @return the exponent
	 */
	private int calculateExponent() {
		// if the value has not yet been set, then we don't want to use log(0)!
		if (maxY == Double.MIN_VALUE) {
			// maxY still holds its initial Double.MIN_VALUE, the smallest positive double. That is
			// true when no data arrived or no value exceeded it. Exponent 1 is returned instead of
			// taking a log.
			return 1;
		}

		// Picks a power of ten that brings maxY to 100 or below. For example, maxY 12345 gives
		// 123.45, log10 about 2.09, ceil 3, scale 1000, plotted max 12.345. maxY 0.5 gives 0.005,
		// log10 about -2.3, ceil -2, scale 0.01, plotted max 50.
		return (int) Math.ceil(Math.log10(maxY / 100d));
	}

	/**
	 * Returns true if this is not a percentage.
	 */
	private boolean notPercentage() {
		final String unitText = this.unit.getShortText();
		return !unitText.contains("%");
	}

	/**
	 * Check if we can calculate an exponent, and then set the exponent
	 * and scale to the expected values.
	 */
	private void calculateYScale() {
		// way-off & nasty hard-code to avoid reporting %'s as x 100%
		if (notPercentage()) {
			// Runs only from the constructor. Later updates in fireDataUpdate move maxY and minY
			// but leave the exponent and scale unchanged. Percentage units keep exponent 0 and
			// scale 1.
			this.yScaleExponent = this.calculateExponent();
			this.yScale = Math.pow(10, this.yScaleExponent);
		}
	}

	/**
	 * Return the effective scale for the Y value. This value is different from the scale as it takes
	 * into account whether Y scaling is enabled (return the scale function) or *not* enabled (return 1 so
	 * that a multiplication in a calculation will not then affect the value)
	 * @return
	 */
	private double getYScale() {
		// A scale of 1 leaves values unchanged when they are divided in getYData.
		return this.yScalingEnabled ? this.yScale : 1;
	}

	/**
	 * Get the exponent value - check whether or not it should be returned, based on whether we are
	 * scaling the Y values or not.
	 * @return the exponent value
	 */
	private int getYScaleExponent() {
		return this.yScalingEnabled ? this.yScaleExponent : 0;
	}

	public void dispose() {
		this.timeSeriesData.removeListener(this);
	}

	@Override
	public boolean equals(Object rhs) {
		if (rhs instanceof MutableDisplayNameDataSet) {
			final MutableDisplayNameDataSet rhsDataSet = (MutableDisplayNameDataSet) rhs;
			// Equality depends only on uniqueName, not on the data or the summary type.
			return this.getUniqueName().equals(rhsDataSet.getUniqueName());
		} else {
			return false;
		}
	}

	protected void fireDataAdded(long startIndex) {
		final int count = this.getDataCount();
		this.dataChanged(count - (int) startIndex, count, 0);
		this.dataAdded((int) startIndex);
	}

	public void fireDataUpdate(final long startIndex) {
		// A start index at or past the current count fires nothing.
		if (startIndex < this.getDataCount()) {

			// Both bounds are inclusive, so every point from startIndex to the last one is
			// rechecked.
			final IlvDataPoints points = this.getDataBetween((int) startIndex, this.getDataCount() - 1);
			for (int i = 0; i < points.size(); i++) {
				// check for a max Y
				final double yVal = points.getY(i);
				if (yVal > this.maxY) {
					this.maxY = yVal;
				}

				// ...and min Y
				if (yVal < this.minY) {
					this.minY = yVal;
				}
			}

			this.fireDataAdded(startIndex);
		}
	}

	public double getActualTime(final int idx) {
		return this.X_getTime(idx, 0);
	}

	@Override
	public int getDataCount() {
		// Returns -1 when there is no series or the summary slot is invalid.
		int size = -1;
		try {
			if (this.timeSeriesData != null) {
				size = (int) this.timeSeriesData.getXYLine(this.summaryType).getDataCount();
			}
		} catch (final InvalidSlotException e) {
		}
		return size;
	}

	public String getDisplayName() {
		return this.displayName;
	}

	/**
	 * Return the user-visible dataset name. If the Y-axis scale value is exactly 1, then we keep the name the same as
	 * the original data, otherwise, we attempt to explicitly set the scale in the name.
	 * @return
	 */
	public String getDisplayNameWithExponent() {
		switch (this.getYScaleExponent()) {
			case -3:
				// Inserts the scale after every "(" in the display name. For example, "CPU (ms)"
				// at exponent 2 becomes "CPU (100 x ms)". A name without "(" is returned
				// unchanged.
				return this.displayName.replace("(", "(0.001 x ");
			case -2:
				return this.displayName.replace("(", "(0.01 x ");
			case -1:
				return this.displayName.replace("(", "(0.1 x ");
			case 0:
				return this.displayName;
			case 1:
				return this.displayName.replace("(", "(10 x ");
			case 2:
				return this.displayName.replace("(", "(100 x ");
			case 3:
				return this.displayName.replace("(", "(1000 x ");
			default:
				// Exponents outside -3..3 use power notation, for example "(10^4 x ms)".
				return this.displayName.replace("(", "(10^" + this.getYScaleExponent() + " x ");
		}
	}

	public int getSummaryType() {
		return this.summaryType;
	}

	public double getTestStartOffsetTime(final int idx) {
		// Subtracting the start time gives X relative to the test start.
		return this.X_getTime(idx, -this.startTimeOffset);
	}

	public TimeSeriesData getTimeSeriesData() {
		return this.timeSeriesData;
	}

	public String getUniqueName() {
		return this.uniqueName;
	}

	@Override
	public double getXData(final int idx) {
		return this.X_getTime(idx, this.xOffset);
	}

	public double getYData(final int idx) {
		double yData = 0d;
		try {
			// scale the data by the exponent
			yData = this.timeSeriesData.getXYLine(this.summaryType).getYAxis().get(idx) / this.getYScale();
		} catch (final InvalidSlotException e) {
		}
		return yData;
	}

	public void onTimeSeriesDataEvent(final TimeSeriesDataEvent event) {
		// Listener events may arrive on any thread. Chart updates always run on the Swing event
		// thread.
		if (SwingUtilities.isEventDispatchThread()) {
			this.fireDataUpdate(event.getStartIndex());
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					MutableDisplayNameDataSet.this.fireDataUpdate(event.getStartIndex());
				}

			});
		}
	}

	public void resetOffset() {
		this.setXOffset(0);
	}

	public void setSummaryType(final int summaryType) {
		// Does not rescan min and max or fire an update.
		this.summaryType = summaryType;
	}

	public void setXOffset(final long xOffset) {
		this.xOffset = xOffset;
		// Refires from index 0 so every point is redrawn with the new offset.
		this.fireDataUpdate(0);
	}

	private double X_getTime(final int idx, final long offset) {
		// NaN is returned when the summary slot is invalid.
		double xData = Double.NaN;
		try {
			xData = this.timeSeriesData.getXYLine(this.summaryType).getXAxis().get(idx);
			xData += offset;
		} catch (final InvalidSlotException e) {
		}
		return xData;
	}

}
