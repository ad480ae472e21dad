package com.talnoro.ghTester.plotting.util;

import ilog.views.chart.IlvAxis;
import ilog.views.chart.IlvChartDecoration;
import ilog.views.chart.IlvChartInteractor;
import ilog.views.chart.IlvDataWindow;
import ilog.views.chart.IlvDoublePoint;

import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.util.Iterator;

/**
 * An interactor that allows the user to scroll all the views by moving
 * the indicators in the overview chart.
 * 
 */
public class OverviewInteractor  extends IlvChartInteractor {

	private static Cursor cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
	private OverviewIndicator indicator; 
	private IlvDoublePoint start;
	
	public OverviewInteractor() {
		// Tied to y axis 0 and the left mouse button.
		super(
			0,
			MouseEvent.BUTTON1_MASK
		);
		enableEvents(
			AWTEvent.MOUSE_EVENT_MASK
			| AWTEvent.MOUSE_MOTION_EVENT_MASK
		);
	}

	protected void doTranslate(double dx, double dy) {
		IlvDataWindow oldW = indicator.getDataWindow();
		double autodx = 0;
		IlvAxis xaxis = getChart().getXAxis();
		
		if (dx > 0) {
			// When the drag pushes the indicator past the overview's visible range, the overview
			// scrolls by the overshoot so the indicator stays in view. For example, an indicator
			// xMax of 95, a visible max of 100 and dx of 10 give autodx 5.
			autodx = Math.max(0,  oldW.getXMax() - xaxis.getVisibleMax() + dx);
		} else {
			autodx = Math.min(0, oldW.getXMin() - xaxis.getVisibleMin() + dx);
		}					

		indicator.getTargetChart().scroll(dx, dy, 0);
		if (autodx != 0) {
			getChart().scroll(autodx, 0, 0);
		}
	}
	
	/**
	 *   Stops the operation.  It sets to false the isAdjusting flags in the visible axes.
	 * @param evt The mouse event that caused the operation to stop.
	 */
	@Override
	protected void endOperation(MouseEvent evt) {
		super.endOperation(evt);
		setCursor(null);
		// These undo the adjusting flags set in startOperation on both charts.
		indicator.getTargetChart().getXAxis().setAdjusting(false);
		indicator.getTargetChart().getYAxis(0).setAdjusting(false);
		getXAxis().setAdjusting(false);
		getYAxis().setAdjusting(false);
		// Clearing these ends the drag, and the next press must find an indicator again.
		indicator = null;
		start = null;
	}
	
	private boolean findIndicator(int x, int y) {
		Iterator decos = getChart().getDecorations().iterator();

		while(decos.hasNext()) {
			IlvChartDecoration deco = (IlvChartDecoration)decos.next();
			// The first overview indicator containing the point wins. It is kept in a field that
			// startOperation and doTranslate dereference.
			if(deco instanceof OverviewIndicator && ((OverviewIndicator)deco).contains(x, y)) {
				indicator = (OverviewIndicator)deco;
				return true;
			}
		}
		
		return false;
	}
	

	/**
	 *  Checks if the given point is contained in the indicator represented by 
	 *  this visual. If this is the case, starts the translation operation.
	 *  @param evt The mouse event that starts the operation.
	 */
	@Override
	public void processMouseEvent(MouseEvent evt) {

		switch (evt.getID()) {
			case MouseEvent.MOUSE_PRESSED:
				// A drag starts only on the left button with no other modifier keys held.
				if (!isInOperation() &&
					(evt.getModifiers() & getEventMask()) == getEventMask() &&
					(evt.getModifiers() & ~getEventMask()) == 0) {
					// findIndicator must run before startOperation, because startOperation uses
					// the indicator it sets.
					if (findIndicator(evt.getX(), evt.getY())) {
						startOperation(evt);
						start = getData(evt);
						evt.consume();
					}
				}
				break;
			case MouseEvent.MOUSE_RELEASED:
				if (isInOperation()) {
					endOperation(evt);
					evt.consume();
				}
				break; 
		}
	}
	
	/**
	 *   Checks the operation flag and changes the target visible window.
	 * @param evt The mouse event that causes the operation.
	 */
	public void processMouseMotionEvent(MouseEvent evt) {
		if (evt.getID() == MouseEvent.MOUSE_DRAGGED) {
			if (isInOperation()) {
				IlvDoublePoint to = getData(evt);
				// start moves to each new point, so every call translates only by the step since
				// the last drag event.
				doTranslate(to.x - start.x, to.y - start.y);
				start = to;
				evt.consume();
			}
		}
	}

	/**
	 *   Starts the operation. It sets to true the isAdjusting flags in the visible axes.
	 * @param evt The mouse event that starts the operation.
	 */
	@Override
	protected void startOperation(MouseEvent evt) {
		super.startOperation(evt);
		indicator.getTargetChart().getXAxis().setAdjusting(true);
		indicator.getTargetChart().getYAxis(0).setAdjusting(true);
		getXAxis().setAdjusting(true);
		getYAxis().setAdjusting(true);
		setCursor(cursor);
	}
}
