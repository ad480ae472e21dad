package com.talnoro.ghTester;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.actions.WorkbenchAction;
import com.talnoro.ghTester.project.core.Project;

/**
 *	Represents a migration action to be contributed to the migration menu in the 
 *	project menu.
 *
 */
public interface MigrationActionProvider {

	/**
	 *	Returns the menu action to be taken
	 *	@param window the current window
	 *	@param project the project
	 *	@return the menu action
	 */
	WorkbenchAction getMenuAction(final IWorkbenchWindow window, final Project project);
}
