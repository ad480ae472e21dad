/*
 * Decides which items a popup holds by calling create methods on the builder it is given.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor;

public abstract class ActionTreePopupDirector {

	public abstract void buildPopupMenu(ActionTreePopupBuilder builder);
}
