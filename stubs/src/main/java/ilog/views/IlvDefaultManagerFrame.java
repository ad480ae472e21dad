/*
 * Stand-in for ILOG JViews (commercial diagramming renderer, not served by any registry):
 * a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views;

import java.awt.Color;
import java.awt.Graphics;

/** Draws the frame of a subgraph: a border with its title at the top. */
public class IlvDefaultManagerFrame {
	private String title;

	public void setTitle(String title) {
		this.title = title;
	}

	/** The title shown for the given manager. */
	public String getTitle(IlvManager manager) {
		return title;
	}

	public void draw(IlvManager manager, IlvRect frameRect, Graphics g, IlvTransformer t) {
		IlvRect r = new IlvRect(frameRect);
		if (t != null) {
			t.apply(r);
		}
		g.setColor(Color.GRAY);
		g.drawRect((int) r.x, (int) r.y, (int) r.width, (int) r.height);
		drawTitleText(manager, frameRect, g, t);
	}

	protected void drawTitleText(IlvManager manager, IlvRect frameRect, Graphics g, IlvTransformer t) {
		String text = getTitle(manager);
		if (text == null) {
			return;
		}
		IlvRect r = new IlvRect(frameRect);
		if (t != null) {
			t.apply(r);
		}
		g.setColor(Color.BLACK);
		g.drawString(text, (int) r.x + 4, (int) r.y + g.getFontMetrics().getAscent() + 2);
	}
}
