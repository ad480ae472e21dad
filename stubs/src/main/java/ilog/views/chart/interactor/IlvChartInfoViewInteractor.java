/*
 * Stand-in for ILOG JViews Charts (commercial charting renderer, not served by any registry):
 * a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.chart.interactor;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import ilog.views.chart.IlvChartInteractor;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.data.IlvDataSet;

/** Shows, as the tool tip of the chart area, information about the point nearest the mouse. */
public class IlvChartInfoViewInteractor extends IlvChartInteractor {
	private static final int PICK_DISTANCE = 6;
	private final int infoViewEvent;

	public IlvChartInfoViewInteractor() {
		this(MouseEvent.MOUSE_MOVED);
	}

	/** infoViewEvent is the mouse event id (for example MouseEvent.MOUSE_MOVED) that shows the info. */
	public IlvChartInfoViewInteractor(int infoViewEvent) {
		this.infoViewEvent = infoViewEvent;
	}

	@Override
	public void processMouseEvent(MouseEvent e) {
		if (e.getID() == infoViewEvent) {
			show(e);
		}
	}

	@Override
	public void processMouseMotionEvent(MouseEvent e) {
		if (e.getID() == infoViewEvent) {
			show(e);
		}
	}

	private void show(MouseEvent e) {
		IlvDisplayPoint nearest = null;
		double best = PICK_DISTANCE;
		for (IlvDataSet set : getChart().getDataSource().getDataSets()) {
			for (int i = 0; i < set.getDataCount(); i++) {
				Point2D p = getChart().getChartArea().toDisplay(set.getXData(i), set.getYData(i), getYAxisIndex());
				double d = p.distance(e.getX(), e.getY());
				if (d <= best) {
					best = d;
					nearest = new IlvDisplayPoint(set, i);
				}
			}
		}
		getChart().getChartArea().setToolTipText(nearest == null ? null : getInfoText(nearest));
	}

	protected String getInfoText(IlvDisplayPoint point) {
		return point.getDataSet().getName() + ": " + point.getXData() + ", " + point.getYData();
	}
}
