/*
 * Immutable bundle of the project, schema provider, schema source type and ID generator passed to
 * view models and node factories. DefaultSchemaSourceTreeModel builds a copy with its filtering
 * provider swapped in, so all other values stay shared.
 */
package com.talnoro.ghTester.gui.wizards.schema.selection.project;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaSourceIDGenerator;
import com.talnoro.schema.SchemaType;

public class ModelParams {
	
	private final SchemaType m_sourceType;
	private final Project m_project;
	private final SchemaSourceIDGenerator m_generator;
	private final SchemaProvider m_provider;

	public ModelParams(Project project, SchemaProvider provider, SchemaType sourceType, SchemaSourceIDGenerator generator) {
		m_project = project;
		m_provider = provider;
		m_sourceType = sourceType;
		m_generator = generator;
	}

	public Project getProject() {
		return m_project;
	}

	public SchemaType getSourceType() {
		return m_sourceType;
	}
	
	public SchemaProvider getSchemaProvider(){
		return m_provider;
	}

	public SchemaSourceIDGenerator getGenerator() {
		return m_generator;
	}
}
