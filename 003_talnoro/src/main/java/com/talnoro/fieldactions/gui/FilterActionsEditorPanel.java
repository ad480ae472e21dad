package com.talnoro.fieldactions.gui;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.rule.gui.WrappedComponentPartsStrategy;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The actions editor of a filter field editor: the field's actions by category, with the parts
 * about the field itself (such as whether it is optional) above them. The parts show the field
 * given to {@link #setMessageFieldNode(MessageFieldNode)} and write it back when editing stops.
 */
public class FilterActionsEditorPanel extends DefaultActionsEditorPanel {

	private final WrappedComponentPartsStrategy m_parts;
	private final JPanel m_component = new JPanel(new BorderLayout(0, 5));

	public FilterActionsEditorPanel(final ActionEditorPanelFactory factory, final WrappedComponentPartsStrategy parts,
			final FieldActionCategory[] categories) {
		super(factory, new FieldActionGroup(), null, categories);
		m_parts = parts;
		m_component.add(parts.getComponent(), BorderLayout.NORTH);
		m_component.add(super.getComponent(), BorderLayout.CENTER);
	}

	@Override
	public JPanel getComponent() {
		return m_component;
	}

	@Override
	public void setMessageFieldNode(final MessageFieldNode node) {
		m_parts.setMessageFieldNode(node);
	}

	/** Writes the actions and the field's parts; each is asked even where the other refuses. */
	@Override
	public boolean stopEditing() {
		final boolean actions = super.stopEditing();
		return m_parts.stopEditing() && actions;
	}
}
