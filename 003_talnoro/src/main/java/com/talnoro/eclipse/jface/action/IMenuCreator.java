package com.talnoro.eclipse.jface.action;

import javax.swing.JMenu;

/** Fills the drop-down menu of an action, each time the menu opens. */
public interface IMenuCreator {

	void fill(JMenu menu);
}
