package com.talnoro.tags.gui.components;

import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JMenuItem;

/** A menu entry for one tag. */
public class TagMenuItem extends JMenuItem {

	private static final long serialVersionUID = 1L;

	public TagMenuItem(final String text, final Icon icon) {
		super(text, icon);
	}

	/** An entry with the text, icon and tooltip that runs the listener. */
	public static TagMenuItem create(final String text, final Icon icon, final String toolTip, final ActionListener listener) {
		final TagMenuItem item = new TagMenuItem(text, icon);
		item.setToolTipText(toolTip);
		if (listener != null) {
			item.addActionListener(listener);
		}
		return item;
	}
}
