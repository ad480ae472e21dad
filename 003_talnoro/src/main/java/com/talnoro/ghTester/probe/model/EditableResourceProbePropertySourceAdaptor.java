/*
 * Abstract base for property sources that read probe defaults from one EditableResource, which is
 * kept for subclasses; the property lookups are left to them.
 */
package com.talnoro.ghTester.probe.model;

import com.talnoro.ghTester.gui.EditableResource;

public abstract class EditableResourceProbePropertySourceAdaptor implements ProbePropertySource {

	protected final EditableResource m_editableResource;
	
	public EditableResourceProbePropertySourceAdaptor(EditableResource editableResource) {
		m_editableResource = editableResource;			
	}
}
