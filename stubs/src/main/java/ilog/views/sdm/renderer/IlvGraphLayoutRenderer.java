/*
 * Stand-in for ILOG JViews Diagrammer (commercial diagramming renderer, not served by any
 * registry): a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.sdm.renderer;

import ilog.views.graphlayout.IlvGraphLayout;

/** The renderer that lays out the nodes of a diagram. */
public class IlvGraphLayoutRenderer extends IlvSDMRenderer {
	private final IlvGraphLayout layout = new IlvGraphLayout();

	public IlvGraphLayout getGraphLayout() {
		return layout;
	}
}
