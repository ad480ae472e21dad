package com.talnoro.a3.a3utils;

import javax.swing.JComponent;

/**
 * Lets the user choose a resource of the project, such as a message to load into an editor.
 */
public interface ResourceSelectionSupport {

	/** @return the path chosen, or null */
	String getSelectedPath();

	void setSelectedPath(String path);

	/** @return true when the user chose a resource */
	boolean showDialog(JComponent parent);
}
