package com.talnoro.eclipse.ui.utils;

import com.talnoro.eclipse.ui.IWorkbenchWindow;

/** Before a run or a refresh: the changed editors of the window are saved, asked or not. */
public class SaveResourceHandler {

	private final IWorkbenchWindow m_window;

	public SaveResourceHandler(final IWorkbenchWindow window) {
		m_window = window;
	}

	/** @return false where the user cancels or a save fails */
	public boolean promptForAndSaveDirtyEditors() {
		return promptForAndSaveDirtyEditors(false);
	}

	/**
	 * @param autoSave whether the changed editors are saved without asking
	 * @return false where the user cancels or a save fails
	 */
	public boolean promptForAndSaveDirtyEditors(final boolean autoSave) {
		if (autoSave) {
			return WorkbenchUtils.saveAll(m_window.getActivePage().getDirtyEditors());
		}
		return WorkbenchUtils.saveDirtyEditors(m_window.getActivePage(), "Save Resources", "Save Resources", //$NON-NLS-1$ //$NON-NLS-2$
				"Some resources have unsaved changes. Select those to save:", m_window.getFrame()); //$NON-NLS-1$
	}
}
