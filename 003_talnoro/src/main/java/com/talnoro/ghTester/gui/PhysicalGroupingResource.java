package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.ghTester.project.core.Project;

/**
 * An {@link EditableResource} used for physical grouping: the root folders of the physical view; it holds no state of its own.
 */
public class PhysicalGroupingResource extends AbstractEditableResource {
	/**
	 * Type
	 */
	public static final String TEMPLATE_TYPE = "physical_grouping_resource";

	public PhysicalGroupingResource(Project project) {
		super(project);
	}

	/**
	 * Both state methods are empty because the grouping has no fields; a config passed to either
	 * is neither written nor read.
	 */
	@Override
	public void saveResourceState(Config config) {}

	@Override
	public void restoreResourceState(Config config, ResourceDeserialisationContext context) {}

	@Override
	public EditableResource create(Project project) {
		return new PhysicalGroupingResource(project);
	}

	@Override
	public String getType() {
		return TEMPLATE_TYPE;
	}

	@Override
	public String getVersion() {
		return "1.1";
	}

}
