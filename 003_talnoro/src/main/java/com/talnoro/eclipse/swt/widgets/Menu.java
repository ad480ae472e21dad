package com.talnoro.eclipse.swt.widgets;

import javax.swing.JMenu;

/** A named group of items in a view's menu. */
public class Menu extends JMenu {

	private static final long serialVersionUID = 1L;

	public Menu(final String groupName) {
		super(groupName);
		setName(groupName);
	}
}
