/*
 * Keeps a SchemaProvider's registered schema sources in step with the SchemaSourceDefinition
 * resources of a project; the add and environment paths ignore other resource kinds. Adding builds
 * a source from the definition's own config plus an id and a display name. Removal drops the
 * source together with its stored schema file and cache entry. A change is handled as a removal,
 * then an add, then a rebuild of the source.
 */
package com.talnoro.ghTester.schema;

import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TagDataStoreConfig;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.resourcehandler.ResourceHandler;
import com.talnoro.ghTester.schema.gui.SchemaSourceDefinition;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaStore;
import com.talnoro.schema.SchemaWarningHandler;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.cache.SchemaSourceCacheManager;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import org.apache.commons.lang.StringUtils;

public class SchemaSourceDefinitionResourceHandler implements ResourceHandler {

    @Override
    public void environmentChanged(EditableResource res, SchemaProvider schemaProvider, Project project) {
        if (res instanceof SchemaSourceDefinition) {
            SchemaSourceDefinition ssd = (SchemaSourceDefinition) res;
            String sourceID = ssd.getID();
            // A fresh config backed by the project's tag data store is built on each call and
            // handed to the source factory.
            TagDataStoreConfig envConfig = new TagDataStoreConfig(new ProjectTagDataStore(project));

            // The old source is removed first, so the newly created source replaces it under the
            // same ID.
            schemaProvider.removeSource(sourceID);

            // saveSchemaSourceState clears the config before copying into it, so id and
            // displayname must be set afterwards or they would be wiped.
            ssd.saveSchemaSourceState(envConfig);
            envConfig.set("id", sourceID);
            envConfig.set("displayname", ApplicationModelPathUtils.getDisplayPathForID(sourceID, project.getApplicationModel()));

            schemaProvider.addSource(ssd.getSchemaSourceFactory().create(envConfig, ssd.getIdentityProvider(), ssd.getProxyDefinition()));

        }

    }

    @Override
    public void resourceAdded(EditableResource res, SchemaProvider schemaProvider, Project project) {
        if (res instanceof SchemaSourceDefinition) {
            SchemaSourceDefinition ssd = (SchemaSourceDefinition) res;
            TagDataStoreConfig envConfig = new TagDataStoreConfig(new ProjectTagDataStore(project));

            ssd.saveSchemaSourceState(envConfig);
            envConfig.set("id", ssd.getID());
            envConfig.set("displayname", ApplicationModelPathUtils.getDisplayPathForID(ssd.getID(), project.getApplicationModel()));

            schemaProvider.addSource(ssd.getSchemaSourceFactory().create(envConfig, ssd.getIdentityProvider(), ssd.getProxyDefinition()));
            envConfig.dispose();

        }
    }

    @Override
    public void resourceChanged(EditableResource res, SchemaProvider schemaProvider, Project project) {
        // Removing before adding discards the old source's schema file and cache entry before the
        // new source is created; the removal step runs for every resource type, not only schema
        // source definitions.
        resourceRemoved(res.getID(), res.getType(), schemaProvider, project);
        resourceAdded(res, schemaProvider, project);

        if (res instanceof SchemaSourceDefinition) {
            SchemaSourceDefinition ssd = (SchemaSourceDefinition) res;
            SchemaWarningHandler warnings = new SchemaWarningHandler(null);
            // Warnings collected during the rebuild are shown in a dialog only when the text is
            // not blank and the MIGRATION_TOOL system property is unset.
            StaticSchemaProvider.rebuildSchemaSource(schemaProvider, ssd.getID(), warnings);
            String warningMessages = warnings.toString();
            if (StringUtils.isNotBlank(warningMessages) && System.getProperty("MIGRATION_TOOL") == null) {
                GeneralGUIUtils.showWarningWithTitle(warningMessages, GHMessages.ConsoleEventType_warning, null);
            }
        }
    }

    @Override
    public void resourceRemoved(String id, String type, SchemaProvider schemaProvider, Project project) {
        SchemaSource s = schemaProvider.removeSource(id);
        // A source without a URI is only unregistered; its stored file and its cache entry are
        // both left untouched.
        if (s != null && s.getURI() != null) {
            SchemaStore.getSchemaStore().removeFile(s.getURI());
            SchemaSourceCacheManager.getCache().remove(id);
        }

    }
}
