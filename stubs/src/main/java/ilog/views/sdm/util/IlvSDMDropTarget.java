/*
 * Stand-in for ILOG JViews Diagrammer (commercial diagramming renderer, not served by any
 * registry): a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.sdm.util;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;

import ilog.views.sdm.IlvSDMEngine;

/** Makes a diagram view a drop target; subclasses handle the drop. */
public class IlvSDMDropTarget extends DropTarget {
	private final IlvSDMEngine engine;

	public IlvSDMDropTarget(IlvSDMEngine engine, ilog.views.IlvManagerView view) {
		super(view, DnDConstants.ACTION_COPY_OR_MOVE, null, true);
		this.engine = engine;
	}

	/** Turns the accepting of drops on or off. */
	public void setEnabled(boolean enabled) {
		setActive(enabled);
	}

	public IlvSDMEngine getEngine() {
		return engine;
	}
}
