package com.talnoro.ghTester.testexecution.ui.actions;

import com.talnoro.eclipse.jface.action.IAction;
import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;

/**
 * Intended to be a replacement for a retarget action that does not update its
 * tool tip, text, or image.
 */
public final class RunButtonAction extends RunAction {

    /**
     * @param page  the page containing this action
     * @param id  the id of the action
     * @param strategy  the strategy or idProvider for determining the runnable IDs
     */
    public RunButtonAction(IWorkbenchPage page, String id, RunnableIdProvider strategy) {
        // Uses the protected constructor, so no text, tooltip or image is taken from a resource
        // type.
        super(page, strategy, id);
    }

    /**
     * Creates the run action identified as the "run last launched" action.
     * 
     * @param workspace  the workspace containing the page
     * @param page  the page containing the action
     * @param strategy  the strategy or idProvider for determining the runnable IDs
     * @return the new action
     */
    public static IAction createRunRetarget(GHTesterWorkspace workspace, IWorkbenchPage page, RunnableIdProvider strategy) {
        // Each call builds a new action with the fixed run-last-launched ID. The runnable IDs come
        // entirely from the strategy.
        return new RunButtonAction(page, "com.talnoro.ghtester.testexecution.runlastlaunched", strategy); //$NON-NLS-1$
    }

}
