/*
 * Stand-in for ILOG JViews (commercial diagramming renderer, not served by any registry):
 * a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views;

/** Maps manager coordinates to view coordinates: a zoom factor and a translation. */
public class IlvTransformer {
	private double zoom = 1;
	private double dx;
	private double dy;

	public IlvTransformer() {
	}

	public IlvTransformer(double zoom, double dx, double dy) {
		this.zoom = zoom;
		this.dx = dx;
		this.dy = dy;
	}

	public double getZoom() {
		return zoom;
	}

	public double getDx() {
		return dx;
	}

	public double getDy() {
		return dy;
	}

	/** Transforms the rectangle in place, from manager to view coordinates. */
	public void apply(IlvRect rect) {
		rect.setRect(rect.x * zoom + dx, rect.y * zoom + dy, rect.width * zoom, rect.height * zoom);
	}

	public void apply(IlvPoint point) {
		point.setLocation(point.x * zoom + dx, point.y * zoom + dy);
	}

	/** Transforms a point in place, from view to manager coordinates. */
	public void inverse(IlvPoint point) {
		point.setLocation((point.x - dx) / zoom, (point.y - dy) / zoom);
	}
}
