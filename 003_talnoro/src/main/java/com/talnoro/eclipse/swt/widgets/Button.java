package com.talnoro.eclipse.swt.widgets;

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
}
