/*
 * Stand-in for ILOG JViews (commercial diagramming renderer, not served by any registry):
 * a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views;

import java.util.ArrayList;
import java.util.List;

/** One layer of a manager: its graphics in drawing order. */
public class IlvManagerLayer {
	final List<IlvGraphic> graphics = new ArrayList<>();
	private final int index;
	private boolean zOrdering;

	IlvManagerLayer(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public boolean isZOrdering() {
		return zOrdering;
	}

	public void setZOrdering(boolean zOrdering) {
		this.zOrdering = zOrdering;
	}

	public int getCardinal() {
		return graphics.size();
	}

	/** Moves a graphic of this layer to the given drawing position. */
	public void setIndex(IlvGraphic graphic, int position) {
		if (graphics.remove(graphic)) {
			graphics.add(Math.max(0, Math.min(position, graphics.size())), graphic);
		}
	}
}
