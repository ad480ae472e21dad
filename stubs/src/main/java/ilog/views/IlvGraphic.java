/*
 * Stand-in for ILOG JViews (commercial diagramming renderer, not served by any registry):
 * a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views;

import java.awt.Graphics2D;

/** A graphic object of a manager, with a bounding box in manager coordinates. */
public abstract class IlvGraphic {
	private IlvManager bag;
	private final IlvRect bounds = new IlvRect(0, 0, 100, 40);

	/** The manager that holds this graphic. */
	public IlvManager getGraphicBag() {
		return bag;
	}

	void setGraphicBag(IlvManager bag) {
		this.bag = bag;
	}

	public IlvRect boundingBox() {
		return new IlvRect(bounds);
	}

	public IlvRect boundingBox(IlvTransformer t) {
		IlvRect r = boundingBox();
		if (t != null) {
			t.apply(r);
		}
		return r;
	}

	public void moveResize(IlvRect rect) {
		bounds.setRect(rect);
	}

	public void move(float x, float y) {
		bounds.x = x;
		bounds.y = y;
	}

	public boolean contains(IlvPoint managerPoint) {
		return boundingBox().contains(managerPoint);
	}

	/** Draws the graphic in view coordinates. */
	public abstract void draw(Graphics2D g, IlvTransformer t);
}
