/*
 * Describes the physical transport resource type by passing each label request through to the
 * wrapped TransportTemplate's physical name, transport description and new-item text, and it
 * groups the type under "Transports".
 */
package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;

public class TransportPhysicalEditableResourceDescriptor implements EditableResourceTypeDescriptor {
	private final TransportTemplate m_transportTemplate;

	public TransportPhysicalEditableResourceDescriptor(TransportTemplate transportTemplate) {
		m_transportTemplate = transportTemplate;
	}

	public String getDisplayDescription() {
		return m_transportTemplate.getTransportDescription();
	}

	public String getDisplayType() {
		return m_transportTemplate.getPhysicalName();
	}

	public String getDisplayTypeForTitle() {
		return getDisplayType();
	}

	public String getNewItemText() {
		return m_transportTemplate.getPhysicalNameNewText();
	}

	public String getGroupName() {
		return "Transports";
	}

	/**
	 * Falls back to the bundled transport image when the template or its icon URL is null.
	 */
	public String getIconURL() {
		if (m_transportTemplate != null && m_transportTemplate.getIconURL() != null) {
			return m_transportTemplate.getIconURL();
		}
		return "com/talnoro/ghTester/images/transport.png";
	}

}
