package com.talnoro.eclipse.swt.widgets;

import java.awt.Dimension;

import javax.swing.Box;

/** The tool bar of a view or editor: it can stretch across its row, and take a gap that pushes later items right. */
public class CommandBar extends com.jidesoft.action.CommandBar {

	private static final long serialVersionUID = 1L;

	private boolean m_stretch;

	public CommandBar() {
		setFloatable(false);
	}

	/** Whether the bar takes the whole width of its row. */
	public void setStretch(final boolean stretch) {
		m_stretch = stretch;
		revalidate();
	}

	/** Adds a gap that takes the room left, so the items added after it sit at the far end. */
	public void addExpansion() {
		add(Box.createHorizontalGlue());
	}

	@Override
	public Dimension getMaximumSize() {
		final Dimension size = super.getMaximumSize();
		return m_stretch ? new Dimension(Integer.MAX_VALUE, size.height) : getPreferredSize();
	}
}
