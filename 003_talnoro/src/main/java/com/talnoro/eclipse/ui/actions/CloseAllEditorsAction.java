package com.talnoro.eclipse.ui.actions;

import com.talnoro.eclipse.ui.IEditorPart;
import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.eclipse.ui.IWorkbenchWindow;

/** Closes every editor of the window's page, saving their changes first; stops where one fails. */
public class CloseAllEditorsAction extends WorkbenchAction {

	public CloseAllEditorsAction(final IWorkbenchWindow window) {
		super(window);
	}

	@Override
	public void run() {
		final IWorkbenchPage page = getWorkbenchWindow().getActivePage();
		for (final IEditorPart editor : page.getEditors()) {
			if (!page.closeEditor(editor, true)) {
				return;
			}
		}
	}
}
