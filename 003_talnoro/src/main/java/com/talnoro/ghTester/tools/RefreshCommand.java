/*
 * Makes the workspace rescan the current project's root resource and everything beneath it, with
 * no progress monitor.
 */
package com.talnoro.ghTester.tools;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.tools.Command;

import org.eclipse.core.resources.IResource;

public class RefreshCommand implements Command {

    /**
     * Set by ToolsApplication whenever its project changes.
     */
    private Project project;

    @Override
    public void validateArguments(String[] arguments) throws IllegalArgumentException {

    }

    @Override
    public void execute(String command, String[] arguments) throws Exception {
        // Requires setProject to have been called first; with no project set, getProject() returns
        // null and this line throws.
        getProject().getRoot().refreshLocal(IResource.DEPTH_INFINITE, null);
    }

    public void setProject(Project project) {
        this.project = project;
    }

    protected Project getProject() {
        return project;
    }
}
