/*
 * Wraps one environment as a project resource. It owns a BindingEnvironment that holds variables
 * and bindings, hands saving and restoring to it, and opens an EnvironmentEditor to view it.
 */
package com.talnoro.ghTester.environment.editableresource;

import com.talnoro.config.Config;
import com.talnoro.ghTester.environment.model.BindingEnvironment;
import com.talnoro.ghTester.environment.model.DefaultPropertiesEnvironment;
import com.talnoro.ghTester.gui.AbstractEditableResource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.project.core.Project;

public class EnvironmentEditableResource extends AbstractEditableResource {
	public static final String TEMPLATE_TYPE = "environment_resource";

	/**
	 * Built with this resource so that the environment's getId returns the resource's ID instead
	 * of throwing.
	 */
	private final BindingEnvironment m_environmentOverriding = new BindingEnvironment(this);

	private DefaultPropertiesEnvironment m_parentEnvironment;

	public EnvironmentEditableResource(final Project project) {
		super(project);
	}

	public BindingEnvironment getEnvironment() {
		return m_environmentOverriding;
	}

	public DefaultPropertiesEnvironment getParentEnvironment() {
		// With no parent set, this falls back to the project definition's default properties
		// environment, which is looked up again on every call.
		if ( m_parentEnvironment == null )
			return getProject().getProjectDefinition().getDefaultPropertiesEnvironment();

		return m_parentEnvironment;
	}

	public void setParentEnvironment(final DefaultPropertiesEnvironment parentEnvironment) {
		this.m_parentEnvironment = parentEnvironment;
	}

	@Override
	public String getType() {
		return TEMPLATE_TYPE;
	}

	@Override
	public EditableResource create(final Project project) {
		// Factory method: returns a new, empty resource for the given project, not a copy of this
		// one.
		return new EnvironmentEditableResource(project);
	}

	@Override
	public String getVersion() {
		return "1.0";
	}

	@Override
	public void restoreResourceState(final Config config, final ResourceDeserialisationContext context) {
		// Only config is used; the environment restores its own variables, secrets settings and
		// bindings from it.
		getEnvironment().restoreState(config);
	}

	@Override
	public void saveResourceState(final Config config) {
		getEnvironment().saveState(config);
	}
	
	@Override
	public ResourceViewer getResourceViewer() {
		// Each call builds a new editor around this resource.
		return new EnvironmentEditor(this);
	}
	
	@Override
	public boolean hasResourceViewer(){
		return true;
	}
}
