package com.talnoro.eclipse.ui.utils;

import com.talnoro.eclipse.ui.IEditorPart;
import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.PlatformUI;

import java.awt.Component;
import java.awt.Window;
import java.util.List;

import javax.swing.SwingUtilities;

/** Helpers over the workbench's editors. */
public final class WorkbenchUtils {

	private WorkbenchUtils() {
	}

	/**
	 * Asks which of the changed editors of the window's page to save, and saves them.
	 *
	 * @return false where the user cancels or a save fails; true where nothing is changed
	 */
	public static boolean saveDirtyEditors(final String message, final String actionName, final Component parent) {
		final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		return window == null || saveDirtyEditors(window.getActivePage(), actionName, actionName, message, parent);
	}

	static boolean saveDirtyEditors(final IWorkbenchPage page, final String title, final String heading, final String message, final Component parent) {
		final List<IEditorPart> dirty = page.getDirtyEditors();
		if (dirty.isEmpty()) {
			return true;
		}
		final GenericSaveItemsDialog<IEditorPart> dialog = new GenericSaveItemsDialog<IEditorPart>(dirty, title, heading, message, IEditorPart::getTitle,
				parent == null || parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent));
		dialog.show();
		return !dialog.wasCancelled() && saveAll(dialog.getItemsToSave());
	}

	/** @return whether every editor saved; stops at the first that fails */
	static boolean saveAll(final List<IEditorPart> editors) {
		for (final IEditorPart editor : editors) {
			if (!editor.doSave()) {
				return false;
			}
		}
		return true;
	}
}
