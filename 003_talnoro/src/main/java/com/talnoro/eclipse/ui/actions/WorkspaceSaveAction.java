package com.talnoro.eclipse.ui.actions;

import com.talnoro.eclipse.ui.IEditorPart;
import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.eclipse.ui.IWorkbenchWindow;

/** Saves the editor at the front of the page, where it has unsaved changes. */
public class WorkspaceSaveAction extends WorkbenchAction {

	private final IWorkbenchPage m_page;

	public WorkspaceSaveAction(final IWorkbenchPage page, final IWorkbenchWindow window) {
		super(window);
		m_page = page;
	}

	@Override
	public void run() {
		final IEditorPart editor = m_page.getActiveEditor();
		if (editor != null && editor.isDirty()) {
			editor.doSave();
		}
	}
}
