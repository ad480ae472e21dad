/*
 * Mirrors transport definitions from the application model into the project's transport manager.
 * Added items are registered under their ID with their template name, a state config written
 * through a project tag data store, and a name resolved from the model path. Removed items are
 * dropped by ID. Renamed, changed or moved items update their transport and refresh any schema
 * source registered under the same ID, and a changed environment resource updates every tagged
 * transport. Environment and settings changes on the project make the manager update all
 * transports, and the item handlers log failures at SEVERE instead of rethrowing them.
 */
package com.talnoro.ghTester.project.registries;

import com.talnoro.a3.a3utils.TransportManagerException;
import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.TagDataStoreConfig;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectEvent;
import com.talnoro.ghTester.project.core.ProjectListener;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.refresh.SchemaRefreshJob;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

class TransportRegistry
implements IApplicationModelListener,
ProjectListener {
    /**
     * Supplies the transport manager, schema provider and application model used by every handler.
     */
    private final Project project;

    /**
     * Registers only as a project listener; model events arrive once this instance is added as an
     * application model listener.
     */
    public TransportRegistry(Project project) {
        this.project = project;
        project.addProjectListener(this);
    }

    @Override
    public void projectEvent(ProjectEvent projectEvent) {
        // Both event types trigger updateAll on the manager; every other type is ignored.
        switch (projectEvent.getType()) {
            case ENVIRONMENT_CHANGED: 
            case SETTINGS_CHANGED: {
                projectEvent.getProject().getTransportManager().updateAll();
                break;
            }
        }
    }

    /**
     * A null definition means the item is not a transport and is skipped.
     */
    private void storeItemInserted(ApplicationModelEvent event) {
        try {
            TransportDefinition transportDefinition = this.getTransportDefinition(event);
            if (transportDefinition != null) {
                String transportID = transportDefinition.getID();
                TagDataStoreConfig envConfig = new TagDataStoreConfig(new ProjectTagDataStore(this.project));
                transportDefinition.saveTransportState(envConfig);
                // The registered name comes from the model path for the ID, whereas
                // updateTransport passes the definition's own getName.
                String transportName = ApplicationModelPathUtils.getNameForID(transportID, event.getSource());
                this.project.getTransportManager().addTransport(transportID, transportDefinition.getTransportTemplate().getName(), envConfig, transportName);
                envConfig.dispose();
            }
        }
        catch (TransportManagerException tme) {
            Logger.getLogger(TransportRegistryFactory.class.getName()).log(Level.SEVERE, null, tme);
        }
    }

    /**
     * Removes by the item ID directly, without deserialising the resource.
     */
    private void storeItemRemoved(ApplicationModelEvent event) {
        try {
            this.project.getTransportManager().removeInstance(event.getItem().getID());
        }
        catch (TransportManagerException tme) {
            Logger.getLogger(TransportRegistryFactory.class.getName()).log(Level.SEVERE, null, tme);
        }
    }

    private void storeItemChanged(ApplicationModelEvent event) {
        // An environment change affects every transport that uses tags
        if ("environment_resource".equals(event.getItem().getType())) {
            // Gathers every item whose type is one of the templates in the "Transports" group.
            Collection<IApplicationItem> items = this.project.getApplicationModel().getItemsOfType(EditableResourceManagerUtils.getTemplateIDsOfGroup("Transports"));
            for (IApplicationItem transportItem : items) {
                TransportDefinition transport = this.getTransportDefinition(transportItem);
                // Skips items that do not load as a transport and transports whose getTags(false)
                // returns an empty array, for example a transport that uses no tags.
                if (transport == null || transport.getTags(false).length <= 0) continue;
                this.updateTransport(transport);
            }
            // Returning here keeps the environment item itself from going on to the
            // single-transport path below.
            return;
        }
        // For any other item the definition may be null, which updateTransport ignores.
        TransportDefinition transportDefinition = this.getTransportDefinition(event);
        this.updateTransport(transportDefinition);
    }

    private void updateTransport(TransportDefinition transportDefinition) {
        try {
            if (transportDefinition != null) {
                TagDataStoreConfig envConfig = new TagDataStoreConfig(new ProjectTagDataStore(this.project));
                transportDefinition.saveTransportState(envConfig);
                this.project.getTransportManager().update(transportDefinition.getID(), envConfig, transportDefinition.getName());
                envConfig.dispose();
                // The schema source is looked up by the transport ID, so only transports that have
                // a source registered under that ID get a refresh.
                SchemaSource schemaSource = this.project.getSchemaProvider().getSource(transportDefinition.getID());
                if (schemaSource != null) {
                    SchemaRefreshJob.Builder b = new SchemaRefreshJob.Builder(this.project.getSchemaProvider());
                    b.source(schemaSource);
                    schemaSource.setStale();
                    b.execute();
                }
            }
        }
        catch (Exception exception) {
            // Catches Exception broadly, so failures from both the manager update and the schema
            // refresh are logged the same way.
            Logger.getLogger(TransportRegistryFactory.class.getName()).log(Level.SEVERE, null, exception);
        }
    }

    private TransportDefinition getTransportDefinition(ApplicationModelEvent event) {
        return event.getEditableResource(TransportDefinition.class, ResourceDeserialisationContext.createDefaultContext());
    }

    /**
     * Loads the resource through the application model; anything that is not a
     * TransportDefinition, including null, gives null.
     */
    private TransportDefinition getTransportDefinition(IApplicationItem item) {
        EditableResource er = this.project.getApplicationModel().getEditableResource(item.getID(), ResourceDeserialisationContext.createDefaultContext());
        if (er instanceof TransportDefinition) {
            return (TransportDefinition)er;
        }
        return null;
    }

    @Override
    public void applicationItemEvent(ApplicationModelEvent event) {
        // Renames, changes and moves share one handler; other event types are ignored.
        switch (event.getType()) {
            case ITEM_ADDED: {
                this.storeItemInserted(event);
                break;
            }
            case ITEM_REMOVED: {
                this.storeItemRemoved(event);
                break;
            }
            case ITEM_RENAMED: 
            case ITEM_CHANGED: 
            case ITEM_MOVED: {
                this.storeItemChanged(event);
                break;
            }
        }
    }
}
