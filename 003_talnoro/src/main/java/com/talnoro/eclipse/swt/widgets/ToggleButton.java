package com.talnoro.eclipse.swt.widgets;

import javax.swing.Icon;
import javax.swing.JToggleButton;

/** A flat tool bar button that stays pressed until pressed again. */
public class ToggleButton extends JToggleButton {

	private static final long serialVersionUID = 1L;

	public ToggleButton() {
		setFocusable(false);
		setRolloverEnabled(true);
	}

	public ToggleButton(final Icon icon) {
		this();
		setIcon(icon);
	}

	public ToggleButton(final String text) {
		this();
		setText(text);
	}
}
