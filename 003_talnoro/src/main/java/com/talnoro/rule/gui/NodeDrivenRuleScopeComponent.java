package com.talnoro.rule.gui;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.rule.RuleCacheRegistry;

import java.awt.GridLayout;
import java.util.Collection;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Chooses where a rule made for some fields applies: only to the schema they come from (by its
 * target namespace), or to the same place in every schema. The first is offered only when every
 * field's schema has a target namespace, and is then chosen.
 */
public class NodeDrivenRuleScopeComponent {

	private final JRadioButton m_schema = new JRadioButton("Fields at this place in this schema's namespace only");
	private final JRadioButton m_any = new JRadioButton("Fields at this place in any schema");
	private final JPanel m_panel = new JPanel(new GridLayout(0, 1));

	public NodeDrivenRuleScopeComponent(final Collection<MessageFieldNode> nodes) {
		final ButtonGroup group = new ButtonGroup();
		group.add(m_schema);
		group.add(m_any);
		m_panel.add(m_schema);
		m_panel.add(m_any);
		boolean namespaced = !nodes.isEmpty();
		for (final MessageFieldNode node : nodes) {
			namespaced &= RuleCacheRegistry.getInstance().getTargetNamespace(node) != null;
		}
		m_schema.setEnabled(namespaced);
		(namespaced ? m_schema : m_any).setSelected(true);
	}

	public JComponent getComponent() {
		return m_panel;
	}

	/** @return true when the rule applies only within the fields' schema */
	public boolean isSchemaSpecific() {
		return m_schema.isSelected();
	}
}
