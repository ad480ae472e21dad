/*
 * Schema source definition for user-contributable SPI schemas that carries the contributable
 * schema entry and resource type alongside the factory; its viewer is a SpiSchemaSourceEditor
 * built from that entry, and create passes both on to a project-bound copy.
 */
package com.talnoro.ghTester.spiplugins.schema;

import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.schema.gui.SchemaSourceDefinition;
import com.talnoro.ghTester.schema.gui.SimpleSchemaSourceDefinition;
import com.talnoro.schema.factory.swing.SchemaSourceFactory;

public class SpiSchemaSourceDefinition extends SimpleSchemaSourceDefinition {

	private static final long serialVersionUID = 1L;
	private final SpiSchemaProvider.IUserContributableSchema schema;
	/**
	 * Kept here because create needs it to rebuild the definition for another project.
	 */
	private final String resourceType;

	public SpiSchemaSourceDefinition(SpiSchemaProvider.IUserContributableSchema schema, String resourceType, SchemaSourceFactory factory) {
		super(resourceType, factory);
		this.schema = schema;
		this.resourceType = resourceType;
	}
	
	public SpiSchemaSourceDefinition(SpiSchemaProvider.IUserContributableSchema schema, Project project , String resourceType, SchemaSourceFactory factory) {
		super(project, resourceType, factory);
		this.schema = schema;
		this.resourceType = resourceType;
	}
	
	@Override
	public ResourceViewer<SchemaSourceDefinition> getResourceViewer()  {
		return new SpiSchemaSourceEditor(this, schema);			
	}
	
	@Override
	public SchemaSourceDefinition create(Project project) {
		// The copy reuses this definition's schema entry, resource type and factory, so only the
		// project differs.
		return new SpiSchemaSourceDefinition(schema, project, resourceType, getSchemaSourceFactory());
	}
}
