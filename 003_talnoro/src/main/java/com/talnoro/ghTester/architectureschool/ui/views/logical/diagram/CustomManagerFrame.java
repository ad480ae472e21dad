package com.talnoro.ghTester.architectureschool.ui.views.logical.diagram;

import ilog.views.IlvDefaultManagerFrame;
import ilog.views.IlvManager;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.awt.Graphics;

/**
 * The purpose of this class is to supply different positioning for the text of the container on the frame
 */
public class CustomManagerFrame extends IlvDefaultManagerFrame {

	@Override
	protected void drawTitleText(IlvManager manager, IlvRect frameRect, Graphics graphics, IlvTransformer transformer) {
		String name = getTitle(manager);
		IlvRect compRect = frameRect;

		if (name != null) {
			// A copy is made so that the shift never changes the caller's frameRect.
			compRect = new IlvRect(frameRect);

			IlvRect tRect = new IlvRect(frameRect);
			transformer.apply(tRect);

			// The ratio is the view's zoom, so the 16-unit offset scales with it. A frame 100 wide
			// drawn 200 wide gives a shift of 32.
			int shift = (int) (16.0 * (tRect.width / compRect.width));
			int txtWidth = graphics.getFontMetrics().stringWidth(name);

			// Only titles wider than 174 pixels are moved right. Shorter titles keep the frame's
			// own rectangle.
			if (txtWidth > 174) {
				compRect.x += shift;
				compRect.width -= shift;
			}
		}

		super.drawTitleText(manager, compRect, graphics, transformer);
	}
}
