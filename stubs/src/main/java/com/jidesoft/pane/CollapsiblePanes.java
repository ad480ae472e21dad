/*
 * Stand-in for JIDE Components' CollapsiblePanes (commercial, not served by any registry):
 * a panel that stacks collapsible panes from top to bottom.
 */
package com.jidesoft.pane;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class CollapsiblePanes extends JPanel {
	private int gap;

	public CollapsiblePanes() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}

	/** Sets the vertical space between panes added after this call. */
	public void setGap(int gap) {
		this.gap = gap;
	}

	public int getGap() {
		return gap;
	}

	@Override
	protected void addImpl(java.awt.Component comp, Object constraints, int index) {
		if (gap > 0 && getComponentCount() > 0 && index == -1) {
			super.addImpl(Box.createVerticalStrut(gap), null, -1);
		}
		super.addImpl(comp, constraints, index);
	}

	/** Adds a filler below the panes so that they keep their preferred heights. */
	public void addExpansion() {
		int saved = gap;
		gap = 0;
		add(Box.createVerticalGlue());
		gap = saved;
	}
}
