/*
 * Common base for the timing actions, giving them the performance group name and a set of
 * supported containers that excludes environment tasks.
 */
package com.talnoro.ghTester.resources.timing;

import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.ActionDefinitionContainer;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class PerformanceActionDefinition extends ActionDefinition
{
	private static final long                          serialVersionUID     = 1L;
	private static final Set<ActionDefinitionContainer>	PERF_CONTAINERS;
	private static final String							GROUP_NAME_PERFORMANCE;

	static
	{
		//Remove Env tasks from the supported containers
		Set<ActionDefinitionContainer> actionContainers = new HashSet<ActionDefinitionContainer>(ActionDefinition.DEFAULT_CONTAINERS);
		// Removing from a copy leaves ActionDefinition.DEFAULT_CONTAINERS itself unchanged.
		actionContainers.remove(ActionDefinitionContainer.ENV_TASK);
		// Every instance shares this set, so it is wrapped read-only to stop callers from changing
		// it.
		PERF_CONTAINERS = Collections.unmodifiableSet(actionContainers);
		// The group name is read once, when the class loads.
		GROUP_NAME_PERFORMANCE = GHMessages.PerformanceActionDefinition_groupName;
	}

	public PerformanceActionDefinition(Project project)
	{
		super(project);
	}

	public String getGroupName()
	{
		return(GROUP_NAME_PERFORMANCE);
	}

	public Set<ActionDefinitionContainer> getSupportedContainers()
	{
		return(PERF_CONTAINERS);
	}
}
