package com.talnoro.eclipse.jface.action;

import javax.swing.JMenu;
import javax.swing.JToolBar;

/** Something a menu or tool bar manager holds: it puts its widgets into a menu or a tool bar. */
public interface IContributionItem {

	void fill(JMenu menu);

	void fill(JToolBar toolBar);
}
