package com.talnoro.rule.gui;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.gui.WrappedComponentPart;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * The part of a filter field editor that says whether the field takes the rules of the rule cache:
 * a check box showing the field's setting, written back to the field when editing stops.
 */
public class RuleCacheWrappedComponent implements WrappedComponentPart {

	private final JCheckBox m_lookup = new JCheckBox("Use the rule cache", RuleCacheGUIConstants.ENABLE_ICON);
	private MessageFieldNode m_node;

	@Override
	public JComponent getComponent() {
		return m_lookup;
	}

	@Override
	public void setMessageFieldNode(final MessageFieldNode node) {
		m_node = node;
		m_lookup.setSelected(node != null && node.isRuleLookupEnabled());
		m_lookup.setEnabled(node != null);
	}

	@Override
	public boolean stopEditing() {
		if (m_node != null) {
			m_node.setRuleLookupEnabled(m_lookup.isSelected());
		}
		return true;
	}
}
