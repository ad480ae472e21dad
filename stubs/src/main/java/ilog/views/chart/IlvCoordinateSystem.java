/*
 * Stand-in for ILOG JViews Charts (commercial charting renderer, not served by any registry):
 * a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.chart;

/** The x axis and one y axis of a chart. */
public class IlvCoordinateSystem {
	private final IlvAxis xAxis;
	private final IlvAxis yAxis;

	public IlvCoordinateSystem(IlvAxis xAxis, IlvAxis yAxis) {
		this.xAxis = xAxis;
		this.yAxis = yAxis;
	}

	public IlvAxis getXAxis() {
		return xAxis;
	}

	public IlvAxis getYAxis() {
		return yAxis;
	}

	public IlvDataWindow getVisibleWindow() {
		return new IlvDataWindow(xAxis.getVisibleRange(), yAxis.getVisibleRange());
	}

	public IlvDataWindow getDataWindow() {
		return new IlvDataWindow(xAxis.getDataRange(), yAxis.getDataRange());
	}
}
