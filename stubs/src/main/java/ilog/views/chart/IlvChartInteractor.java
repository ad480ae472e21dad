/*
 * Stand-in for ILOG JViews Charts (commercial charting renderer, not served by any registry):
 * a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.chart;

import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/** Handles mouse and key input on the plot area of a chart, for one y axis. */
public class IlvChartInteractor {
	private IlvChart chart;
	private final int yAxisIndex;
	private final int eventMask;
	private long enabledEvents;
	private boolean inOperation;

	public IlvChartInteractor() {
		this(0, 0);
	}

	public IlvChartInteractor(int yAxisIndex, int eventMask) {
		this.yAxisIndex = yAxisIndex;
		this.eventMask = eventMask;
	}

	public IlvChart getChart() {
		return chart;
	}

	void setChart(IlvChart chart) {
		this.chart = chart;
	}

	public IlvAxis getXAxis() {
		return chart.getXAxis();
	}

	public IlvAxis getYAxis() {
		return chart.getYAxis(yAxisIndex);
	}

	public int getYAxisIndex() {
		return yAxisIndex;
	}

	/** The modifier mask (for example MouseEvent.BUTTON1_MASK) that starts an operation. */
	public int getEventMask() {
		return eventMask;
	}

	protected void enableEvents(long mask) {
		enabledEvents |= mask;
	}

	public boolean isHandling(long mask) {
		return (enabledEvents & mask) != 0;
	}

	public boolean isInOperation() {
		return inOperation;
	}

	protected void startOperation(MouseEvent event) {
		inOperation = true;
	}

	protected void endOperation(MouseEvent event) {
		inOperation = false;
	}

	public void processMouseEvent(MouseEvent event) {
	}

	public void processMouseMotionEvent(MouseEvent event) {
	}

	public void processKeyEvent(KeyEvent event) {
	}

	/** The data point under the mouse, for this interactor's y axis. */
	protected IlvDoublePoint getData(MouseEvent event) {
		return chart.getChartArea().toData(event.getX(), event.getY(), yAxisIndex);
	}

	public void setCursor(Cursor cursor) {
		if (chart != null) {
			chart.getChartArea().setCursor(cursor);
		}
	}
}
