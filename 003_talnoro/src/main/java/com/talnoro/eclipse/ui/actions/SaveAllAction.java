package com.talnoro.eclipse.ui.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.ui.IEditorPart;
import com.talnoro.eclipse.ui.IWorkbenchPage;

/** Saves every editor of the page that has unsaved changes, stopping at the first that fails. */
public class SaveAllAction extends Action {

	private final IWorkbenchPage m_page;

	public SaveAllAction(final IWorkbenchPage page) {
		m_page = page;
	}

	@Override
	public void run() {
		for (final IEditorPart editor : m_page.getDirtyEditors()) {
			if (!editor.doSave()) {
				return;
			}
		}
	}
}
