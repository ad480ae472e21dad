package com.talnoro.eclipse.jface.action;

import javax.swing.JMenu;
import javax.swing.JToolBar;

/** A separator line in a menu or tool bar. */
public class Separator implements IContributionItem {

	@Override
	public void fill(final JMenu menu) {
		menu.addSeparator();
	}

	@Override
	public void fill(final JToolBar toolBar) {
		toolBar.addSeparator();
	}
}
