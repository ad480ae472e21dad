/*
 * Keeps a schema provider in step with schema source definition resources. Each add or environment
 * change builds a source from the definition's saved state plus its ID and display path, then
 * registers it with the provider under that ID. Removal drops the source by ID whatever the type,
 * and a change is a removal followed by an add. After a change the source is rebuilt, and any
 * warnings are shown unless suppressed.
 */
package com.talnoro.ghTester.schema.resourcehandler;

import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TagDataStoreConfig;
import com.talnoro.ghTester.gui.schema.SchemaSourceDefinition;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaWarningHandler;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.utils.GeneralUtils;

import org.apache.commons.lang.StringUtils;

public class SchemaDefinitionResourceHandler implements ResourceHandler {
	/**
	 * Key under which the manager registers this handler.
	 */
	public static final String ID = "schema_definition_handler";

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public void environmentChanged(EditableResource template, SchemaProvider provider, Project project) {
		// Resources of other kinds are ignored.
		if(template instanceof SchemaSourceDefinition) {
			final SchemaSourceDefinition ssd = (SchemaSourceDefinition) template;
			final String sourceID = ssd.getID();
			final TagDataStoreConfig envConfig = new TagDataStoreConfig(new ProjectTagDataStore(project));
			// The existing source is removed first so the rebuilt one takes its place under the
			// same ID.
			provider.removeSource(sourceID);
			ssd.saveSchemaSourceState(envConfig);
			// ID and display path are written into the same config that create reads from.
			envConfig.setString("id", sourceID);
			envConfig.setString("displayname", ApplicationModelPathUtils.getDisplayPathForID(sourceID, project.getApplicationModel()));
			provider.addSource(ssd.getSchemaSourceTemplate().create(envConfig, ssd.getIdentityProvider()));
		}
	}

	@Override
	public void resourceAdded(EditableResource resource, SchemaProvider provider, Project project) {
		if(resource instanceof SchemaSourceDefinition) {
			final SchemaSourceDefinition ssd = (SchemaSourceDefinition) resource;
			final TagDataStoreConfig envConfig = new TagDataStoreConfig(new ProjectTagDataStore(project));
			ssd.saveSchemaSourceState(envConfig);
			envConfig.setString("id", ssd.getID());
			envConfig.setString("displayname", ApplicationModelPathUtils.getDisplayPathForID(ssd.getID(), project.getApplicationModel()));
			provider.addSource(ssd.getSchemaSourceTemplate().create(envConfig, ssd.getIdentityProvider()));
			// The config is disposed only after create has consumed it.
			envConfig.dispose();
		}
	}

	@Override
	public void resourceChanged(EditableResource resource, SchemaProvider provider, Project project) {
		// Reusing removal and addition rebuilds the source from the resource's current state.
		resourceRemoved(resource.getID(), resource.getType(), provider, project);
		resourceAdded(resource, provider, project);

		final SchemaWarningHandler handler = new SchemaWarningHandler(null);
		// The rebuild acts on the project's own schema provider, which may differ from the
		// provider argument.
		final SchemaProvider schemaProvider = project.getSchemaProvider();
		if(resource instanceof SchemaSourceDefinition) {
			final SchemaSourceDefinition ssd = (SchemaSourceDefinition) resource;
			// Warnings raised while rebuilding are collected in handler and read back through its
			// toString.
			StaticSchemaProvider.rebuildSchemaSource(schemaProvider, ssd.getID(), handler);

			String warnings = handler.toString();
			// No dialog appears when the text is blank or when the MIGRATION_TOOL system property
			// is set.
			if (StringUtils.isNotBlank(warnings) && System.getProperty("MIGRATION_TOOL") == null) {
				GeneralUtils.showWarningWithTitle(warnings, "Warning", null);
			}

		}
	}

	@Override
	public void resourceRemoved(String resourceID, String resourceType, SchemaProvider provider, Project project) {
		// Removal is by ID only; resourceType is not consulted.
		provider.removeSource(resourceID);
	}
}
