/*
 * Represents the environment task grouping as an editable resource that carries no state of its
 * own. Saving and restoring do nothing, and create builds a new instance for the given project.
 * Fixed type and version strings identify it.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.ghTester.project.core.Project;

public class EnvironmentTasksGroupingResource extends AbstractEditableResource {

	public static final String TEMPLATE_TYPE = "env_tasks_grouping_resource";

	public static final String VERSION = "1.0";

	public EnvironmentTasksGroupingResource (Project project) {
		super(project);
	}

	/**
	 * There are no fields to write, so the config is left untouched.
	 */
	@Override
	public void saveResourceState(Config config) {
	}

	/**
	 * Nothing is read back, and both the config and the context are ignored.
	 */
	@Override
	public void restoreResourceState(Config config,
			ResourceDeserialisationContext context) {
	}

	@Override
	public EditableResource create(Project project) {
		return new EnvironmentTasksGroupingResource(project);
	}

	@Override
	public String getType() {
		return TEMPLATE_TYPE;
	}

	@Override
	public String getVersion() {
		return VERSION;
	}
}
