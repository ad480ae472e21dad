package com.talnoro.utils.genericGUI.jtree;

import javax.swing.tree.TreePath;

/**
 * Hears each selection a {@link VetoTreeSelectionModel} is about to make, and may refuse it. By
 * default every selection is allowed.
 */
public class VetoTreeSelectionAdaptor {

	/**
	 * @param path the path to be selected; null when the selection is to be cleared.
	 * @throws VetoException to keep the current selection.
	 */
	public void aboutToSetSelectionPath(TreePath path) throws VetoException {
	}
}
