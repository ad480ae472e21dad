/*
 * Stand-in for ILOG JViews Diagrammer (commercial diagramming renderer, not served by any
 * registry): a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.sdm.graphic;

import java.awt.Color;
import java.awt.Graphics2D;

import ilog.views.IlvDefaultManagerFrame;
import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

/** The graphic of an expanded subgraph: a frame drawn around its children. */
public class IlvDefaultManagerFrameGraphic extends IlvGraphic {
	private IlvDefaultManagerFrame frame = new IlvDefaultManagerFrame();

	public IlvDefaultManagerFrame getManagerFrame() {
		return frame;
	}

	public void setManagerFrame(IlvDefaultManagerFrame frame) {
		this.frame = frame;
	}

	@Override
	public void draw(Graphics2D g, IlvTransformer t) {
		IlvRect r = boundingBox(t);
		g.setColor(new Color(245, 245, 250));
		g.fill(r);
		frame.draw(getGraphicBag(), boundingBox(), g, t);
	}
}
