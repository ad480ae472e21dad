/*
 * A schema source definition that pairs a SchemaSourceFactory with a fixed resource type string.
 * create produces a copy bound to a given project that keeps the same type and factory.
 */
package com.talnoro.ghTester.schema.gui;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.schema.factory.swing.SchemaSourceFactory;

/**
 * Wrapper around any SchemaSource with a type.
 */
public class SimpleSchemaSourceDefinition extends SchemaSourceDefinition {
	private static final long serialVersionUID = 1L;

	private final String resourceType;

	public SimpleSchemaSourceDefinition(String resourceType, SchemaSourceFactory factory) {
		// Leaves the project null. Such instances act as templates that are later bound through
		// create.
		this(null, resourceType, factory);
	}

	public SimpleSchemaSourceDefinition(Project project, String resourceType, SchemaSourceFactory factory) {
		super(project, factory);
		this.resourceType = resourceType;
	}

	@Override
	public SchemaSourceDefinition create(Project project) {
		// The new definition shares this one's factory instance rather than a new one.
		return new SimpleSchemaSourceDefinition(project, this.resourceType, this.getSchemaSourceFactory());
	}

	@Override
	public String getType() {
		return resourceType;
	}

}
