/*
 * Stand-in for ILOG JViews (commercial diagramming renderer, not served by any registry):
 * a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.event;

import java.util.EventObject;

import ilog.views.IlvManagerView;
import ilog.views.IlvManagerViewInteractor;

/** The interactor of a view was replaced. */
public class InteractorChangedEvent extends EventObject {
	private final IlvManagerViewInteractor oldValue;
	private final IlvManagerViewInteractor newValue;

	public InteractorChangedEvent(IlvManagerView view, IlvManagerViewInteractor oldValue, IlvManagerViewInteractor newValue) {
		super(view);
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public IlvManagerViewInteractor getOldValue() {
		return oldValue;
	}

	public IlvManagerViewInteractor getNewValue() {
		return newValue;
	}
}
