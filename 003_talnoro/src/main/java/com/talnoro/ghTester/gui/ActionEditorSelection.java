package com.talnoro.ghTester.gui;

import org.eclipse.jface.viewers.ISelection;

/**
 * A jface selection that also carries the part resource ID and its action editor.
 */
public interface ActionEditorSelection extends ISelection {

	/**
	 * @return The part resource id for this ActionEditorSelection
	 */
	String getPartResourceId();

	/**
	 * @return The actionEditor for this ActionEditorSelection
	 */
	ActionEditor<?> getActionEditor();

}
