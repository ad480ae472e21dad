/*
 * Stand-in for ILOG JViews Diagrammer (commercial diagramming renderer, not served by any
 * registry): a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.graphlayout;

/** Layout settings of a diagram: whether nodes marked fixed keep their positions. */
public class IlvGraphLayout {
	private boolean preserveFixedNodes;

	public boolean isPreserveFixedNodes() {
		return preserveFixedNodes;
	}

	public void setPreserveFixedNodes(boolean preserve) {
		preserveFixedNodes = preserve;
	}
}
