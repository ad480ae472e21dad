/*
 * Stand-in for ILOG JViews (commercial diagramming renderer, not served by any registry):
 * a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.event;

import java.util.EventObject;

import ilog.views.IlvManager;
import ilog.views.IlvManagerView;

/** A view was added to a manager. */
public class ManagerViewsChangedEvent extends EventObject {
	private final IlvManagerView view;

	public ManagerViewsChangedEvent(IlvManager manager, IlvManagerView view) {
		super(manager);
		this.view = view;
	}

	public IlvManagerView getManagerView() {
		return view;
	}
}
