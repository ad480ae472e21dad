package com.talnoro.eclipse.ui;

import javax.swing.JFrame;

/** A main window of the workbench: its frame, its page, and the services of the page. */
public interface IWorkbenchWindow {

	JFrame getFrame();

	/** @return the page that the window shows, or null before it has one */
	IWorkbenchPage getActivePage();

	ISelectionService getSelectionService();

	IWorkbench getWorkbench();

	void addPerspectiveListener(IPerspectiveListener listener);

	void removePerspectiveListener(IPerspectiveListener listener);

	/**
	 * Closes the window and opens it again on the same workbench, handing on the given argument
	 * (such as a link to open), or null for none.
	 */
	void restart(String argument);
}
