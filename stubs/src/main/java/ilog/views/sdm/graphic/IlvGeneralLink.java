/*
 * Stand-in for ILOG JViews Diagrammer (commercial diagramming renderer, not served by any
 * registry): a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.sdm.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;

/** The graphic of a link of a diagram model. */
public class IlvGeneralLink extends IlvLinkImage {

	public IlvGeneralLink(IlvGraphic from, IlvGraphic to, boolean oriented) {
		super(from, to, oriented);
	}
}
