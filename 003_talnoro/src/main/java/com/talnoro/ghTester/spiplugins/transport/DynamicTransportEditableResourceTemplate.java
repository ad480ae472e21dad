package com.talnoro.ghTester.spiplugins.transport;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.project.core.Project;

/**
 * Definition of an editable resource template for a plug-in'd transport.
 */
public class DynamicTransportEditableResourceTemplate extends TransportDefinition
{
	private final String templateType;

	/**
	 * @param project  the project
	 * @param templateType  the editable resource template type
	 * @param transport  the definition of the transport
	 */
	DynamicTransportEditableResourceTemplate(final Project project,
																						final String templateType,
																						final TransportTemplate transport)
	{
		super(project, transport);


		this.templateType = templateType;
	}

	// see EditableResource#create()

	@Override
	public EditableResource create(Project project)
	{
		// Keeps the type and transport template and binds the copy to the given project.
		return new DynamicTransportEditableResourceTemplate(project, getType(), getTransportTemplate());
	}

	// see EditableResource#getType()

	@Override
	public String getType()
	{
		// Set by the constructor, not derived from the transport template.
		return this.templateType;
	}
}
