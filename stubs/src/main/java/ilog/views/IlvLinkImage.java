/*
 * Stand-in for ILOG JViews (commercial diagramming renderer, not served by any registry):
 * a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;

/** A link drawn as a straight line between the centres of two graphics. */
public class IlvLinkImage extends IlvGraphic {
	private final IlvGraphic from;
	private final IlvGraphic to;
	private final boolean oriented;

	public IlvLinkImage(IlvGraphic from, IlvGraphic to, boolean oriented) {
		this.from = from;
		this.to = to;
		this.oriented = oriented;
	}

	public IlvGraphic getFrom() {
		return from;
	}

	public IlvGraphic getTo() {
		return to;
	}

	public boolean isOriented() {
		return oriented;
	}

	@Override
	public IlvRect boundingBox() {
		IlvRect r = from.boundingBox();
		r.add(to.boundingBox());
		return r;
	}

	@Override
	public boolean contains(IlvPoint p) {
		IlvRect a = from.boundingBox();
		IlvRect b = to.boundingBox();
		return Line2D.ptSegDist(a.getCenterX(), a.getCenterY(), b.getCenterX(), b.getCenterY(), p.x, p.y) < 3;
	}

	@Override
	public void draw(Graphics2D g, IlvTransformer t) {
		IlvRect a = from.boundingBox(t);
		IlvRect b = to.boundingBox(t);
		g.setColor(Color.DARK_GRAY);
		g.draw(new Line2D.Double(a.getCenterX(), a.getCenterY(), b.getCenterX(), b.getCenterY()));
		if (oriented) {
			g.fillOval((int) b.getCenterX() - 3, (int) b.getCenterY() - 3, 6, 6);
		}
	}
}
