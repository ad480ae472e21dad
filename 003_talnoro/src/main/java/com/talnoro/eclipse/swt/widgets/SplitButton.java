package com.talnoro.eclipse.swt.widgets;

import javax.swing.Action;
import javax.swing.JMenu;

/**
 * A tool bar button with a drop-down of actions (added with add). A button made from an action
 * shows that action's text and icon, and offers it first in the drop-down.
 */
public class SplitButton extends JMenu {

	private static final long serialVersionUID = 1L;

	public SplitButton() {
		setFocusable(false);
	}

	public SplitButton(final Action defaultAction) {
		super(defaultAction);
		setFocusable(false);
		add(defaultAction);
		addSeparator();
	}
}
