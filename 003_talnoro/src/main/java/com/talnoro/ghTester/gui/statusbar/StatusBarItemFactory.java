package com.talnoro.ghTester.gui.statusbar;

import javax.swing.JLabel;

/**
 * Supplies the label shown as one status bar item.
 */
public interface StatusBarItemFactory {

	/**
	 * Gets the component that represents the status item.
	 * @return the JLabel representing the status bar item.
	 */
	public JLabel getStatusBarItem();
}
