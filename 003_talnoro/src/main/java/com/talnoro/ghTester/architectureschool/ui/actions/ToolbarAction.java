/*
 * Base for toolbar actions that receive their workspace and workbench window through setters after
 * construction, not through a constructor.
 */
package com.talnoro.ghTester.architectureschool.ui.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;

public abstract class ToolbarAction extends Action {

	public abstract void setWorkspace(GHTesterWorkspace tester);
	public abstract void setWorkbenchWindow(IWorkbenchWindow workSpace);

}
