/*
 * Stand-in for ILOG JViews (commercial diagramming renderer, not served by any registry):
 * a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views;

import java.awt.geom.Point2D;

/** A point in manager or view coordinates. */
public class IlvPoint extends Point2D.Float {

	public IlvPoint() {
	}

	public IlvPoint(float x, float y) {
		super(x, y);
	}

	public IlvPoint(double x, double y) {
		super((float) x, (float) y);
	}
}
