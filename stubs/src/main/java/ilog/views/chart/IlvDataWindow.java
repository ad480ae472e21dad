/*
 * Stand-in for ILOG JViews Charts (commercial charting renderer, not served by any registry):
 * a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.chart;

/** A rectangle in data space: an x interval and a y interval. */
public class IlvDataWindow {
	public final IlvDataInterval xRange;
	public final IlvDataInterval yRange;

	public IlvDataWindow(double xMin, double xMax, double yMin, double yMax) {
		xRange = new IlvDataInterval(xMin, xMax);
		yRange = new IlvDataInterval(yMin, yMax);
	}

	public IlvDataWindow(IlvDataInterval x, IlvDataInterval y) {
		this(x.min, x.max, y.min, y.max);
	}

	public double getXMin() {
		return xRange.min;
	}

	public double getXMax() {
		return xRange.max;
	}

	public double getYMin() {
		return yRange.min;
	}

	public double getYMax() {
		return yRange.max;
	}

	public boolean isInside(double x, double y) {
		return xRange.isInside(x) && yRange.isInside(y);
	}

	@Override
	public String toString() {
		return "x" + xRange + " y" + yRange;
	}
}
