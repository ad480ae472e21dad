/*
 * Stand-in for ILOG JViews Charts (commercial charting renderer, not served by any registry):
 * a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.chart;

/** A closed interval [min, max] of data values. */
public class IlvDataInterval {
	public double min;
	public double max;

	public IlvDataInterval() {
		this(0, 0);
	}

	public IlvDataInterval(double min, double max) {
		this.min = min;
		this.max = max;
	}

	public IlvDataInterval(IlvDataInterval other) {
		this(other.min, other.max);
	}

	public void set(double min, double max) {
		this.min = min;
		this.max = max;
	}

	public double getMin() {
		return min;
	}

	public double getMax() {
		return max;
	}

	public double getLength() {
		return max - min;
	}

	public double getMiddle() {
		return (min + max) / 2;
	}

	public boolean isEmpty() {
		return max < min;
	}

	public boolean isInside(double value) {
		return value >= min && value <= max;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof IlvDataInterval && ((IlvDataInterval) o).min == min && ((IlvDataInterval) o).max == max;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(min) * 31 + Double.hashCode(max);
	}

	@Override
	public String toString() {
		return "[" + min + ", " + max + "]";
	}
}
