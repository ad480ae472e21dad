/*
 * Forwards application model item events and project environment changes to the ResourceHandlers
 * that ResourceHandlerManager holds for the affected item's type. The constructor registers the
 * instance as a project listener, so environment changes arrive through projectEvent while item
 * events arrive through applicationItemEvent. Handlers are looked up afresh for each event, and
 * each callback gets the project's current schema provider and the project itself.
 */
package com.talnoro.ghTester.project.resourcehandler;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectEvent;
import com.talnoro.ghTester.project.core.ProjectListener;
import com.talnoro.schema.SchemaSource;

import java.util.ArrayList;
import java.util.Set;

/**
 * Listener on the application model that triggers callbacks on {@link ResourceHandler} 
 * implementations that have been previously registered as interested in particular resource
 * types.
 */
class ResourceHandlerListener implements IApplicationModelListener, ProjectListener {

    private final Project m_project;

    public ResourceHandlerListener(Project project) {
        m_project = project;
        // Registering here means environment changes reach this listener as soon as it is
        // constructed.
        m_project.addProjectListener(this);
    }

    @Override
    public void projectEvent(ProjectEvent event) {
        if (event.getType() == ProjectEvent.Type.ENVIRONMENT_CHANGED) {
            // The model comes from the event's project, while handlers are given the project held
            // by this listener.
            Project project = event.getProject();
            IApplicationModel model = project.getApplicationModel();
            // Iterates over a copy of the provider's sources, so a handler that alters the source
            // collection during environmentChanged does not disturb this loop.
            for (SchemaSource source : new ArrayList<SchemaSource>(m_project.getSchemaProvider().getSources())) {
                IApplicationItem item = model.getItem(source.getID());
                // Sources with no matching item in the model are skipped.
                if (item != null) {
                    Set<ResourceHandler> handlers = X_getHandlers(item.getType());
                    // The resource is only fetched when at least one handler will use it.
                    if (handlers.size() > 0) {
                        EditableResource er = model.getEditableResource(item.getID());
                        if (er != null) {
                            for (ResourceHandler handler : handlers) {
                                handler.environmentChanged(er, m_project.getSchemaProvider(), m_project);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void applicationItemEvent(ApplicationModelEvent event) {
        // Events that carry no item are ignored.
        if (event.getItem() != null) {
            Set<ResourceHandler> handlers = X_getHandlers(event.getItem().getType());
            if (!handlers.isEmpty()) {
                // Rename, change and move are all reported to handlers as resourceChanged.
                switch (event.getType()) {
                    case ITEM_ADDED:
                        X_itemInserted(event, handlers);
                        break;
                    case ITEM_REMOVED:
                        X_itemRemoved(event, handlers);
                        break;
                    case ITEM_RENAMED:
                    case ITEM_CHANGED:
                    case ITEM_MOVED:
                        X_itemChanged(event, handlers);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void X_itemInserted(ApplicationModelEvent event, Set<ResourceHandler> handlers) {
        // Each event is deserialised with a fresh default context. A null result means no handler
        // is called.
        EditableResource er = event.getEditableResource(ResourceDeserialisationContext.createDefaultContext());
        if (er != null) {
            for (ResourceHandler handler : handlers) {
                handler.resourceAdded(er, m_project.getSchemaProvider(), m_project);
            }
        }
    }

    private void X_itemChanged(ApplicationModelEvent event, Set<ResourceHandler> handlers) {
        EditableResource er = event.getEditableResource(ResourceDeserialisationContext.createDefaultContext());
        if (er != null) {
            for (ResourceHandler handler : handlers) {
                handler.resourceChanged(er, m_project.getSchemaProvider(), m_project);
            }
        }
    }

    private void X_itemRemoved(ApplicationModelEvent event, Set<ResourceHandler> handlers) {
        // Removal passes only the ID and type rather than a deserialised resource. A null ID means
        // no handler is called.
        String resourceID = event.getItem().getID();
        String resourceType = event.getItem().getType();
        if (resourceID != null) {
            for (ResourceHandler handler : handlers) {
                handler.resourceRemoved(resourceID, resourceType, m_project.getSchemaProvider(), m_project);
            }
        }
    }

    private Set<ResourceHandler> X_getHandlers(String resourceType) {
        // The manager returns an empty set for types without handlers, so callers never see null.
        return ResourceHandlerManager.INSTANCE.getHandlers(resourceType);
    }

}
