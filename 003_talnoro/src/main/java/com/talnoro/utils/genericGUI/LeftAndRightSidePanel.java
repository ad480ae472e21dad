package com.talnoro.utils.genericGUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JPanel;

/**
 * A row of components, some held to the left edge and some to the right, as in a dialog's button bar.
 */
public class LeftAndRightSidePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JPanel m_left = new JPanel(new FlowLayout(FlowLayout.LEADING));
	private final JPanel m_right = new JPanel(new FlowLayout(FlowLayout.TRAILING));

	public LeftAndRightSidePanel() {
		super(new BorderLayout());
		add(m_left, BorderLayout.WEST);
		add(m_right, BorderLayout.EAST);
	}

	public void addToLeftSide(Component component) {
		m_left.add(component);
	}

	public void addToRightSide(Component component) {
		m_right.add(component);
	}

	/** Puts the component at {@code index} among those on the right (0 is the leftmost). */
	public void addToRightSideAt(Component component, int index) {
		m_right.add(component, index);
	}
}
