package com.talnoro.rule.gui;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.rule.Rule;
import com.talnoro.rule.RuleCacheRegistry;
import com.talnoro.rule.RuleMatchingContexts;
import com.talnoro.schema.Schema;
import com.talnoro.schema.gui.roots.SchemaRootPreview;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.eclipse.jface.viewers.ISelectionChangedListener;

/**
 * The rule cache tab of a schema's view: for the field chosen in the preview of a root, the
 * validation rule that the rule cache holds for its place, which can be turned on or off, commented
 * on, or removed. The rule cache is the project's, so the schema and locations given are not needed
 * to find the rules.
 */
public class SchemaRuleCachePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JLabel m_field = new JLabel();
	private final JCheckBox m_enabled = new JCheckBox("Enabled");
	private final JTextField m_comment = new JTextField(30);
	private final JButton m_apply = new JButton("Apply");
	private final JButton m_remove = new JButton("Remove");
	private final ISelectionChangedListener m_listener;
	private MessageFieldNode m_node;

	public SchemaRuleCachePanel(final Schema schema, final MRUHistorySource historySource, final TagDataStore store,
			final TaggedFilePathUtils.BaseDirectory baseDirectory) {
		super(new BorderLayout(5, 5));
		final JPanel rows = new JPanel(new GridLayout(0, 2, 5, 5));
		rows.add(new JLabel("Field:"));
		rows.add(m_field);
		rows.add(new JLabel("Rule:"));
		rows.add(m_enabled);
		rows.add(new JLabel("Comment:"));
		rows.add(m_comment);
		final JPanel buttons = new JPanel();
		buttons.add(m_apply);
		buttons.add(m_remove);
		add(rows, BorderLayout.NORTH);
		add(buttons, BorderLayout.SOUTH);
		m_apply.addActionListener(e -> apply());
		m_remove.addActionListener(e -> {
			RuleCacheRegistry.getInstance().setRuleOnPayload(m_node, null);
			showRuleOf(m_node);
		});
		m_listener = event -> showRuleOf(event.getSelection() instanceof SchemaRootPreview.MessageFieldNodeSelection s ? s.getSelection() : null);
		showRuleOf(null);
	}

	/** @return what shows the rule of each field chosen in the schema's preview */
	public ISelectionChangedListener getSelectionChangedListener() {
		return m_listener;
	}

	/** Shows the rule of the field's place, or nothing for null. */
	public void showRuleOf(final MessageFieldNode node) {
		m_node = node;
		final Rule rule = node == null ? null : RuleCacheRegistry.getInstance().getRuleOnPayload(node, RuleMatchingContexts.DEFAULT);
		m_field.setText(node == null ? "" : node.getName());
		m_enabled.setSelected(rule != null && rule.isEnabled());
		m_comment.setText(rule == null || rule.getComment() == null ? "" : rule.getComment());
		m_enabled.setEnabled(node != null);
		m_comment.setEnabled(node != null);
		m_apply.setEnabled(node != null);
		m_remove.setEnabled(rule != null);
	}

	/** Keeps the rule of the field's place as shown, with its actions, or a new one with none. */
	private void apply() {
		if (m_node == null) {
			return;
		}
		final RuleCacheRegistry registry = RuleCacheRegistry.getInstance();
		final Rule old = registry.getRuleOnPayload(m_node, RuleMatchingContexts.DEFAULT);
		final Rule rule = new Rule(Collections.singleton(RuleMatchingContexts.DEFAULT));
		if (old != null) {
			rule.setFieldActionGroup(old.getFieldActionGroup());
			rule.setFilterActionGroup(old.getFilterActionGroup());
		}
		rule.setEnabled(m_enabled.isSelected());
		rule.setComment(m_comment.getText().trim().isEmpty() ? null : m_comment.getText().trim());
		registry.setRuleOnPayload(m_node, rule);
		showRuleOf(m_node);
	}
}
