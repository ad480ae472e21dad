package com.talnoro.swing.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/** One block of a status bar, holding a component, with an optional separator and width. */
public class JStatusBarBlock extends JPanel {

	private static final long serialVersionUID = 1L;

	private final int m_width;

	/** A block that takes the room left. */
	public JStatusBarBlock(final Component component) {
		this(component, 0, false, -1);
	}

	/**
	 * @param gap the empty gap around the component
	 * @param separated whether a line separates the block from the one before
	 * @param width the preferred width, or a negative value for the component's own
	 */
	public JStatusBarBlock(final Component component, final int gap, final boolean separated, final int width) {
		super(new BorderLayout());
		m_width = width;
		if (component != null) {
			add(component, BorderLayout.CENTER);
		}
		setBorder(separated ? BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, getBackground().darker()), BorderFactory.createEmptyBorder(gap, gap + 2, gap, gap))
				: BorderFactory.createEmptyBorder(gap, gap, gap, gap));
	}

	@Override
	public Dimension getPreferredSize() {
		final Dimension size = super.getPreferredSize();
		return m_width < 0 ? size : new Dimension(m_width, size.height);
	}
}
