/*
 * Lets an implementer supply, for a given workbench window and workspace, its quick-fix actions
 * and one default action.
 */
package com.talnoro.ghTester.runtime;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;

import javax.swing.Action;

public interface ConsoleActionsProvider {
	Action [] getSupportedQuickFixActions(IWorkbenchWindow window, GHTesterWorkspace workspace);
	Action getConsoleDefaultAction(IWorkbenchWindow window, GHTesterWorkspace workspace);
}
