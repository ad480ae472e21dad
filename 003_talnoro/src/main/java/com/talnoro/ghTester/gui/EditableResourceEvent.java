package com.talnoro.ghTester.gui;

import java.util.EventObject;

public class EditableResourceEvent extends EventObject
{

	/**
	 * Construct a resource event.
	 *
	 * @param source
	 * 		The resource that generated this event.
	 */
	public EditableResourceEvent(EditableResource source) {
		// EventObject throws IllegalArgumentException for a null source, so events always carry a
		// resource.
		super(source);
	}

	/**
	 * Get the source editable resource of this event.
	 * @return The editable resource
	 */
	@Override
	public EditableResource getSource() {
		// The cast holds because the only constructor takes an EditableResource.
		return (EditableResource) super.getSource();
	}

}
