package com.talnoro.ghTester.gui.workspace.taskcontext;

/**
 * A listener which can listen for 'task related' workspace context events such as a change in focus to a particular
 * element of work for the user. A common focus for users is a logical root ID on which a user may be working, 
 * eg: the focus on an application or service for testing, but also a name 'filter' which can be set within the workspace to restrict the
 * volume of explorer nodes and items which are 'in context' and focused for a particular task.
 *
 */
public interface WorkspaceTaskContextListener {
	/**
	 * Updated fires on every set, including a set to the default root. Cleared fires only from
	 * clearWorkingLogicalRootID. Every registered listener receives both.
	 */
	public void contextLogicalRootIDUpdated();
	public void contextLogicalRootIDCleared();
}
