/*
 * Stand-in for ILOG JViews Charts (commercial charting renderer, not served by any registry):
 * a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.chart.interactor;

import java.awt.event.MouseEvent;

import ilog.views.chart.IlvChartInteractor;
import ilog.views.chart.IlvDoublePoint;

/** Moves the visible window of the chart by dragging with the first button. */
public class IlvChartPanInteractor extends IlvChartInteractor {
	private boolean yPanAllowed = true;
	private IlvDoublePoint last;

	public IlvChartPanInteractor() {
		super(0, MouseEvent.BUTTON1_DOWN_MASK);
	}

	public void setYPanAllowed(boolean allowed) {
		yPanAllowed = allowed;
	}

	public boolean isYPanAllowed() {
		return yPanAllowed;
	}

	@Override
	public void processMouseEvent(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_PRESSED && e.getButton() == MouseEvent.BUTTON1) {
			startOperation(e);
			last = getData(e);
			e.consume();
		} else if (e.getID() == MouseEvent.MOUSE_RELEASED && isInOperation()) {
			endOperation(e);
			e.consume();
		}
	}

	@Override
	public void processMouseMotionEvent(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_DRAGGED && isInOperation()) {
			IlvDoublePoint now = getData(e);
			getChart().scroll(last.x - now.x, yPanAllowed ? last.y - now.y : 0, getYAxisIndex());
			last = getData(e);
			e.consume();
		}
	}
}
