package com.talnoro.swing.ui;

import javax.swing.JTextPane;

/** A text pane whose lines wrap at its width, or run on (for a horizontal scroll bar). */
public class GHTextPane extends JTextPane {

	private static final long serialVersionUID = 1L;

	private boolean m_wordWrap = true;

	public void setWordWrap(final boolean wordWrap) {
		m_wordWrap = wordWrap;
		revalidate();
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {
		if (m_wordWrap) {
			return true;
		}
		return getParent() == null || getUI().getPreferredSize(this).width <= getParent().getSize().width;
	}
}
