package com.talnoro.eclipse.swt.widgets;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

/** A flat tool bar button. */
public class Button extends JButton {

	private static final long serialVersionUID = 1L;

	public Button() {
		setFocusable(false);
		setRolloverEnabled(true);
	}

	public Button(final Icon icon) {
		this();
		setIcon(icon);
	}

	/** A button that runs the action and takes its icon, tool tip and enablement. */
	public Button(final Action action) {
		this();
		setAction(action);
	}
}
