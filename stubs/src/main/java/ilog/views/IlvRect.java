/*
 * Stand-in for ILOG JViews (commercial diagramming renderer, not served by any registry):
 * a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views;

import java.awt.geom.Rectangle2D;

/** A rectangle in manager or view coordinates. */
public class IlvRect extends Rectangle2D.Float {

	public IlvRect() {
	}

	public IlvRect(float x, float y, float width, float height) {
		super(x, y, width, height);
	}

	public IlvRect(IlvRect other) {
		super(other.x, other.y, other.width, other.height);
	}
}
