package com.talnoro.rule.gui;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.gui.WrappedComponentPart;

import java.awt.FlowLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The parts that a filter field editor shows with its actions editor, as one part: their controls
 * in a row, in the order given, each told the field edited and each asked to write it back.
 */
public class WrappedComponentPartsStrategy implements WrappedComponentPart {

	private final WrappedComponentPart[] m_parts;
	private JPanel m_panel;

	public WrappedComponentPartsStrategy(final WrappedComponentPart[] parts) {
		m_parts = parts.clone();
	}

	@Override
	public JComponent getComponent() {
		if (m_panel == null) {
			m_panel = new JPanel(new FlowLayout(FlowLayout.LEADING));
			for (final WrappedComponentPart part : m_parts) {
				m_panel.add(part.getComponent());
			}
		}
		return m_panel;
	}

	@Override
	public void setMessageFieldNode(final MessageFieldNode node) {
		for (final WrappedComponentPart part : m_parts) {
			part.setMessageFieldNode(node);
		}
	}

	/** @return true when every part accepted its setting; each is asked even after one refuses */
	@Override
	public boolean stopEditing() {
		boolean accepted = true;
		for (final WrappedComponentPart part : m_parts) {
			accepted &= part.stopEditing();
		}
		return accepted;
	}
}
