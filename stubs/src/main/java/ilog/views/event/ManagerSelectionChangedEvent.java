/*
 * Stand-in for ILOG JViews (commercial diagramming renderer, not served by any registry):
 * a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.event;

import java.util.EventObject;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;

/** A graphic of a manager was selected (type 1) or deselected (type 0). */
public class ManagerSelectionChangedEvent extends EventObject {
	public static final int DESELECTED = 0;
	public static final int SELECTED = 1;
	private final IlvGraphic graphic;
	private final int type;

	public ManagerSelectionChangedEvent(IlvManager manager, IlvGraphic graphic, int type) {
		super(manager);
		this.graphic = graphic;
		this.type = type;
	}

	public IlvManager getManager() {
		return (IlvManager) getSource();
	}

	public IlvGraphic getGraphic() {
		return graphic;
	}

	public int getType() {
		return type;
	}
}
