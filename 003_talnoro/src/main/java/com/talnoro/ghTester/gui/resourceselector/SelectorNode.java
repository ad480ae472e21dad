package com.talnoro.ghTester.gui.resourceselector;

/**
 * A node in the resource select tree view.
 * This is used as the user object of the TreeNode for the select resource dialog.
 *
 */
public interface SelectorNode {

	/**
	 * @return the serialised path to the resource
	 */
	public abstract String getSerialisedPath();

}
