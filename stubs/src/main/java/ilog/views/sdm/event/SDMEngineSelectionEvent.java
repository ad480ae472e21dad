/*
 * Stand-in for ILOG JViews Diagrammer (commercial diagramming renderer, not served by any
 * registry): a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.sdm.event;

import java.util.EventObject;

import ilog.views.sdm.IlvSDMEngine;

/** A model object was selected or deselected. */
public class SDMEngineSelectionEvent extends EventObject {
	private final Object dataObject;
	private final boolean selected;

	public SDMEngineSelectionEvent(IlvSDMEngine engine, Object dataObject, boolean selected) {
		super(engine);
		this.dataObject = dataObject;
		this.selected = selected;
	}

	public IlvSDMEngine getEngine() {
		return (IlvSDMEngine) getSource();
	}

	public Object getDataObject() {
		return dataObject;
	}

	public boolean isSelected() {
		return selected;
	}
}
