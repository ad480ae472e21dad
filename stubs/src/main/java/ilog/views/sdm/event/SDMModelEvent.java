/*
 * Stand-in for ILOG JViews Diagrammer (commercial diagramming renderer, not served by any
 * registry): a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.sdm.event;

import java.util.EventObject;

import ilog.views.sdm.IlvSDMModel;

/** A change of a diagram model: an object added, removed, reconnected or changed. */
public class SDMModelEvent extends EventObject {
	private final Object object;
	private final String propertyName;

	public SDMModelEvent(IlvSDMModel model, Object object, String propertyName) {
		super(model);
		this.object = object;
		this.propertyName = propertyName;
	}

	public IlvSDMModel getModel() {
		return (IlvSDMModel) getSource();
	}

	public Object getObject() {
		return object;
	}

	public String getPropertyName() {
		return propertyName;
	}
}
