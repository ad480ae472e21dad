package com.talnoro.ghTester;

import com.talnoro.common.Version;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.gui.workspace.environment.model.WorkspaceEnvironmentUtils;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.preferences.WorkspacePreferences;

/**
 * Contains utility methods for use with the workbench advisor and the perspectives.
 *
 */
public class GHTesterWorkbenchUtils {

    /**
     * Builds the main window title from the project name (if enabled), the current environment and the application name.
     */
    public static String getMainFrameTitle(final GHTesterWorkspace workspace) {

        // Defaults to true when the preference is unset. The key must match the one the advisor
        // listens for.
        final boolean includeProjectName = WorkspacePreferences.getInstance().getPreference("Workspace.showProjectNameInTitleBar", true);

        final StringBuilder title = new StringBuilder();
        final Project p = workspace.getProject();
        if(includeProjectName) {
            title.append(p.getProjectDefinition().getName());
            title.append(" - "); //$NON-NLS-1$
        }
        // For example "MyProject - Dev - App", or "Dev - App" when the project name is turned off.
        title.append(WorkspaceEnvironmentUtils.getCurrentEnvironmentDisplayName(p));
        title.append(" - "); //$NON-NLS-1$
        title.append(Version.APP_NAME);
        return title.toString();
    }

}
