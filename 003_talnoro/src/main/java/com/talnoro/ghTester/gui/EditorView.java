package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;

/**
 * Interface to an editor view.
 *
 */
public interface EditorView {

	/**
	 * Determine whether the current view's WorkArea embeds the 
	 * resource with the given resource ID.
	 * 
	 * @param resourceID
	 * @return boolean True iff the view embeds the resource.
	 */
	boolean embedsEditor(String resourceID);


	/**
	 * Open the requested resource in a split pane or in a separate editor view.
	 *
	 * @param resourceID
	 * @return
	 *      The resource viewer that has been opened, will not be null.
	 */
	ResourceViewer<?> openEditableResource(String resourceID);

}
