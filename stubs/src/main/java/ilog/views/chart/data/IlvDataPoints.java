/*
 * Stand-in for ILOG JViews Charts (commercial charting renderer, not served by any registry):
 * a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.chart.data;

/** A copy of some points of a data set. */
public class IlvDataPoints {
	private final IlvDataSet dataSet;
	private final double[] x;
	private final double[] y;
	private final int[] indices;

	public IlvDataPoints(IlvDataSet dataSet, double[] x, double[] y, int[] indices) {
		this.dataSet = dataSet;
		this.x = x;
		this.y = y;
		this.indices = indices;
	}

	public IlvDataSet getDataSet() {
		return dataSet;
	}

	public int size() {
		return x.length;
	}

	public double getX(int i) {
		return x[i];
	}

	public double getY(int i) {
		return y[i];
	}

	public int getIndex(int i) {
		return indices[i];
	}

	public double[] getXValues() {
		return x.clone();
	}

	public double[] getYValues() {
		return y.clone();
	}
}
