/*
 * Presents a TransportTemplate as an editable resource type descriptor. Descriptions and type
 * names come from the template, the group is always "Transports", and a bundled transport icon is
 * used when the template has none.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;

public class TransportEditableResourceDescriptor implements
		EditableResourceTypeDescriptor {
	private final TransportTemplate m_transportTemplate;
	
	public TransportEditableResourceDescriptor(TransportTemplate transportTemplate) {
		m_transportTemplate = transportTemplate;
	}

	@Override
	public String getDisplayDescription() {
		return m_transportTemplate.getTransportDescription();
	}

	@Override
	public String getDisplayType() {
		return m_transportTemplate.getPhysicalName();
	}

	/**
	 * The title uses the same physical name as the display type.
	 */
	@Override
	public String getDisplayTypeForTitle() {
		return getDisplayType();
	}

	/** A transport template defines no text for creating a new one. */
	@Override
	public String getNewItemText() {
		return null;
	}

	@Override
	public String getGroupName() {
		return "Transports";
	}

	/**
	 * Falls back to the bundled transport.png path when there is no template or it has no icon
	 * URL.
	 */
	@Override
	public String getIconURL() {
		if (m_transportTemplate == null || m_transportTemplate.getIconURL() == null) {
			return "com/talnoro/ghTester/images/transport.png";
		} else {
			return m_transportTemplate.getIconURL();
		}
	}
	
	

}
