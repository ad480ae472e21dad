/*
 * Stand-in for ILOG JViews Diagrammer (commercial diagramming renderer, not served by any
 * registry): a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.sdm.renderer;

import ilog.views.IlvGraphic;
import ilog.views.sdm.IlvSDMEngine;

/**
 * Makes the graphic of a model object look as the style wants. Renderers form a chain: each one
 * hands on to the renderer it wraps.
 */
public class IlvSDMRenderer {
	private final IlvSDMRenderer next;

	public IlvSDMRenderer() {
		this(null);
	}

	public IlvSDMRenderer(IlvSDMRenderer next) {
		this.next = next;
	}

	public IlvSDMRenderer getNext() {
		return next;
	}

	/** Styles the graphic of an object; values are the style classes of the object. */
	public void customize(IlvSDMEngine engine, Object object, IlvGraphic graphic, String[] values) {
		if (next != null) {
			next.customize(engine, object, graphic, values);
		}
	}
}
