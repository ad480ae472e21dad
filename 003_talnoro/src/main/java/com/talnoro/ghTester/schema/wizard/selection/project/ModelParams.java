/*
 * Bundles the four inputs a schema tree model needs: the project, the schema provider that
 * supplies sources, the schema type being selected and the source ID mapper. The values are final
 * and set only in the constructor, so changing the provider means building a new instance, as the
 * tree model does when it wraps the provider for filtering.
 */
package com.talnoro.ghTester.schema.wizard.selection.project;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.schema.SchemaSourceIDMapper;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaType;

public class ModelParams {

	private final SchemaType m_sourceType;
	private final Project m_project;
	private final SchemaSourceIDMapper m_generator;
	private final SchemaProvider m_provider;

	public ModelParams(Project project, SchemaProvider provider, SchemaType sourceType, SchemaSourceIDMapper generator) {
		this.m_project = project;
		this.m_provider = provider;
		this.m_sourceType = sourceType;
		this.m_generator = generator;
	}

	public Project getProject() {
		return m_project;
	}

	public SchemaType getSourceType() {
		return m_sourceType;
	}

	public SchemaProvider getSchemaProvider() {
		return m_provider;
	}

	public SchemaSourceIDMapper getGenerator() {
		return m_generator;
	}
}
