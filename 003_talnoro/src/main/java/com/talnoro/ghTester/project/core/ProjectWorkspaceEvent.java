package com.talnoro.ghTester.project.core;

import java.util.EventObject;

/**
 * Events that notify interested parties of changes to the current GHTester
 * application workspace only (not the current project). To listen for events
 * relating to the current project, implement the <code>ProjectListener</code>
 * class and add a listener to a <code>Project</code>.
 *
 */
public class ProjectWorkspaceEvent extends EventObject {
    /**
     * One type for each of fireWorkspaceOpened, fireWorkspaceClosed and fireCloseApplication.
     */
    public enum ProjectWorkspaceEventType {
        WORKSPACE_OPENED,
        WORKSPACE_CLOSED,
        EXIT_APPLICATION
    };

    private final ProjectWorkspaceEventType m_type;

    public ProjectWorkspaceEvent(ProjectWorkspace source, ProjectWorkspaceEventType type) {
        super(source);
        m_type = type;
    }

    public ProjectWorkspaceEventType getType() {
        return m_type;
    }

    /**
     * The cast always holds because the constructor accepts only a ProjectWorkspace source.
     */
    @Override
    public ProjectWorkspace getSource() {
        return (ProjectWorkspace) super.getSource();
    }
}
