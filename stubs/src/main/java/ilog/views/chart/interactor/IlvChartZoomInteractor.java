/*
 * Stand-in for ILOG JViews Charts (commercial charting renderer, not served by any registry):
 * a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.chart.interactor;

import java.awt.event.MouseEvent;

import ilog.views.chart.IlvChartInteractor;
import ilog.views.chart.IlvDataWindow;
import ilog.views.chart.IlvDoublePoint;

/**
 * Zooms the chart: dragging with the first button zooms into the dragged x range (and y range if
 * allowed); a click with Shift zooms back out to the data range.
 */
public class IlvChartZoomInteractor extends IlvChartInteractor {
	private boolean yZoomAllowed = true;
	private int animationStep;
	private IlvDoublePoint start;

	public IlvChartZoomInteractor() {
		super(0, MouseEvent.BUTTON1_DOWN_MASK);
	}

	public void setYZoomAllowed(boolean allowed) {
		yZoomAllowed = allowed;
	}

	public boolean isYZoomAllowed() {
		return yZoomAllowed;
	}

	public void setAnimationStep(int step) {
		animationStep = step;
	}

	public int getAnimationStep() {
		return animationStep;
	}

	@Override
	public void processMouseEvent(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_PRESSED && e.getButton() == MouseEvent.BUTTON1) {
			if (e.isShiftDown()) {
				getXAxis().setVisibleRange(getXAxis().getDataRange());
				getYAxis().setVisibleRange(getYAxis().getDataRange());
				getChart().repaint();
			} else {
				startOperation(e);
				start = getData(e);
			}
			e.consume();
		} else if (e.getID() == MouseEvent.MOUSE_RELEASED && isInOperation()) {
			endOperation(e);
			IlvDoublePoint end = getData(e);
			if (Math.abs(end.x - start.x) > 0) {
				double yMin = yZoomAllowed ? Math.min(start.y, end.y) : getYAxis().getVisibleMin();
				double yMax = yZoomAllowed ? Math.max(start.y, end.y) : getYAxis().getVisibleMax();
				getChart().zoom(new IlvDataWindow(Math.min(start.x, end.x), Math.max(start.x, end.x), yMin, yMax), getYAxisIndex());
			}
			e.consume();
		}
	}
}
