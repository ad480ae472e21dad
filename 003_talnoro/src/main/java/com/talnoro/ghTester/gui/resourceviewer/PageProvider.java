/*
 * Supplies one viewer page: its Swing component, its name and the step that applies its edits.
 */
package com.talnoro.ghTester.gui.resourceviewer;

import javax.swing.JComponent;

public interface PageProvider {

	JComponent getComponent();

	void applyChanges();

	String getName();

}
