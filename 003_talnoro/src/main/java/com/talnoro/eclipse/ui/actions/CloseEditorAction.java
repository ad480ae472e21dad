package com.talnoro.eclipse.ui.actions;

import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.eclipse.ui.IWorkbenchWindow;

/** Closes the editor at the front of the window's page, saving its changes first. */
public class CloseEditorAction extends WorkbenchAction {

	public CloseEditorAction(final IWorkbenchWindow window) {
		super(window);
	}

	@Override
	public void run() {
		final IWorkbenchPage page = getWorkbenchWindow().getActivePage();
		page.closeEditor(page.getActiveEditor(), true);
	}
}
