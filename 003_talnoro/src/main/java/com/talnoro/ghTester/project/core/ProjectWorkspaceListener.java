package com.talnoro.ghTester.project.core;

/**
 * Classes that implement this interface are notified when the current project
 * has a workspace change.
 */
public interface ProjectWorkspaceListener {
    /**
     * Called on the thread that fires the event.
     */
    void workspaceEvent(final ProjectWorkspaceEvent event);
}
