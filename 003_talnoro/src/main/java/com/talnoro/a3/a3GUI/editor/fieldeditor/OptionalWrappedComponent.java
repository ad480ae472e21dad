package com.talnoro.a3.a3GUI.editor.fieldeditor;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.gui.WrappedComponentPart;

/**
 * The part of a filter field editor that says whether the field is optional: a check box showing
 * the field's setting, written back to the field when editing stops.
 */
public class OptionalWrappedComponent implements WrappedComponentPart {

	private final JCheckBox m_optional = new JCheckBox("Optional");
	private MessageFieldNode m_node;

	public JComponent getComponent() {
		return m_optional;
	}

	public void setMessageFieldNode(MessageFieldNode node) {
		m_node = node;
		m_optional.setSelected(node != null && node.isOptional());
		m_optional.setEnabled(node != null);
	}

	public boolean stopEditing() {
		if (m_node != null) {
			m_node.setOptional(m_optional.isSelected());
		}
		return true;
	}
}
