/*
 * Stand-in for ILOG JViews (commercial diagramming renderer, not served by any registry):
 * a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.interactor;

import java.awt.event.MouseEvent;

import ilog.views.IlvManagerViewInteractor;
import ilog.views.IlvTransformer;

/** Zooms the view onto the rectangle dragged with the mouse. */
public class IlvZoomViewInteractor extends IlvManagerViewInteractor {
	private int startX;
	private int startY;

	@Override
	protected void handle(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_PRESSED) {
			startX = e.getX();
			startY = e.getY();
		} else if (e.getID() == MouseEvent.MOUSE_RELEASED && getManagerView() != null) {
			int w = Math.abs(e.getX() - startX);
			int h = Math.abs(e.getY() - startY);
			if (w < 4 || h < 4) {
				return;
			}
			IlvTransformer t = getManagerView().getTransformer();
			double factor = Math.min(getManagerView().getWidth() / (double) w, getManagerView().getHeight() / (double) h);
			double x = Math.min(startX, e.getX());
			double y = Math.min(startY, e.getY());
			getManagerView().setTransformer(new IlvTransformer(t.getZoom() * factor, (t.getDx() - x) * factor, (t.getDy() - y) * factor));
		}
	}
}
