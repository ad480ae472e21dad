package com.talnoro.ghTester.gui.workspace.taskcontext;

/**
 * Listener invoked for when a workspace test name context 'filter' is updated.
 * Note, this listener is only made available to explorer objects (such as Test Set, Service Component and Test Component) in the workspace which actually support
 * filtering based on a name context
 *
 */
public interface WorkspaceContextFilterListener extends WorkspaceTaskContextListener {
	/**
	 * Only listeners implementing this subtype receive name-filter events. WorkspaceTaskContext
	 * selects them with instanceof.
	 */
	public void contxtNameFilterUpdated();
	public void contextNameFilterCleared();
}
