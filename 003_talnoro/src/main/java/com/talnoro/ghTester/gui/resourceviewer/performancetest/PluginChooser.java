/*
 * Contract for a selection panel: it supplies its Swing component, a display label and the
 * selected ID string.
 */
package com.talnoro.ghTester.gui.resourceviewer.performancetest;

import java.awt.Component;

public interface PluginChooser {
	Component getComponent(final Component parentComponent);
	String getSelectedID();
	String getDisplayName();
}
