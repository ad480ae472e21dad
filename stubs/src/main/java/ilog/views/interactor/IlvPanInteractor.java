/*
 * Stand-in for ILOG JViews (commercial diagramming renderer, not served by any registry):
 * a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.interactor;

import java.awt.event.MouseEvent;

import ilog.views.IlvManagerViewInteractor;
import ilog.views.IlvTransformer;

/** Moves the view's content by dragging. */
public class IlvPanInteractor extends IlvManagerViewInteractor {
	private int lastX;
	private int lastY;

	@Override
	protected void handle(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_PRESSED) {
			lastX = e.getX();
			lastY = e.getY();
		} else if (e.getID() == MouseEvent.MOUSE_DRAGGED && getManagerView() != null) {
			IlvTransformer t = getManagerView().getTransformer();
			getManagerView().setTransformer(new IlvTransformer(t.getZoom(), t.getDx() + e.getX() - lastX, t.getDy() + e.getY() - lastY));
			lastX = e.getX();
			lastY = e.getY();
		}
	}
}
