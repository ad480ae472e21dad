/*
 * Base for environment-task action definitions: it passes the project up to ActionDefinition,
 * reports one localized group name, and limits subclasses to the ENV_TASK container unless they
 * override.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;

import java.util.Collections;
import java.util.Set;

public abstract class EnvironmentTaskActionDefinition extends ActionDefinition {

    private static final long serialVersionUID = 1L;

    private static final String GROUP_NAME_ENVIRONMENT_TASKS = GHMessages.EnvironmentTaskActionDefinition_groupName;

    public EnvironmentTaskActionDefinition(Project project) {
        super(project);
    }

    @Override
    public String getGroupName() {
        return GROUP_NAME_ENVIRONMENT_TASKS;
    }

    @Override
    public Set<ActionDefinitionContainer> getSupportedContainers() {
        // The singleton set cannot be modified, so callers cannot add containers to it.
        return Collections.singleton(ActionDefinitionContainer.ENV_TASK);
    }
}
