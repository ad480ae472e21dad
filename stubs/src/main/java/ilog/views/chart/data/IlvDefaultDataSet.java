/*
 * Stand-in for ILOG JViews Charts (commercial charting renderer, not served by any registry):
 * a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.chart.data;

import java.util.Arrays;

/** A data set that keeps its points in arrays. */
public class IlvDefaultDataSet extends IlvAbstractDataSet {
	private double[] x = new double[16];
	private double[] y = new double[16];
	private int count;

	public IlvDefaultDataSet() {
	}

	public IlvDefaultDataSet(String name) {
		setName(name);
	}

	public IlvDefaultDataSet(String name, double[] x, double[] y) {
		setName(name);
		this.x = x.clone();
		this.y = y.clone();
		count = Math.min(x.length, y.length);
	}

	@Override
	public int getDataCount() {
		return count;
	}

	@Override
	public double getXData(int index) {
		return x[check(index)];
	}

	@Override
	public double getYData(int index) {
		return y[check(index)];
	}

	public void addData(double xValue, double yValue) {
		if (count == x.length) {
			x = Arrays.copyOf(x, count * 2 + 1);
			y = Arrays.copyOf(y, count * 2 + 1);
		}
		x[count] = xValue;
		y[count] = yValue;
		count++;
		dataAdded(count - 1);
	}

	public void setData(int index, double xValue, double yValue) {
		x[check(index)] = xValue;
		y[index] = yValue;
		dataChanged(index, index, 0);
	}

	public void removeData(int index) {
		check(index);
		System.arraycopy(x, index + 1, x, index, count - index - 1);
		System.arraycopy(y, index + 1, y, index, count - index - 1);
		count--;
		dataRemoved(index);
	}

	private int check(int index) {
		if (index < 0 || index >= count) {
			throw new IndexOutOfBoundsException(index + " of " + count);
		}
		return index;
	}
}
