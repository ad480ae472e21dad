package com.talnoro.ghTester.utils.scm;

import com.talnoro.eclipse.ui.IEditorPart;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.PlatformUI;

import java.util.ArrayList;
import java.util.List;

/**
 * The editors open in the active workbench page.
 */
public final class OpenedEditorUtil {

	private OpenedEditorUtil() {
	}

	/**
	 * @return the open editors, empty when the workbench or its page is not open
	 */
	public static List<IEditorPart> getAllEditorPart() {
		List<IEditorPart> editors = new ArrayList<IEditorPart>();
		if (PlatformUI.isWorkbenchRunning()) {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (window != null && window.getActivePage() != null) {
				for (IEditorPart editor : window.getActivePage().getEditors()) {
					editors.add(editor);
				}
			}
		}
		return editors;
	}
}
