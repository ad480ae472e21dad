/*
 * Asks the builder for the rename item only, so the resulting popup has no other entries.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor;

public class ActionTreeRootPopupDirector extends ActionTreePopupDirector {

	@Override
	public void buildPopupMenu(final ActionTreePopupBuilder builder) {
		builder.createRenameMenuItem();
	}
}
