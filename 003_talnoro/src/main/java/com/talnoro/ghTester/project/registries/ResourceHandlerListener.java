/*
 * Passes resource lifecycle events on to the ResourceHandlers registered for each resource's type,
 * together with the project's schema provider. Item events from the application model become add,
 * change or remove calls. An environment change on the project is sent to the handlers of each
 * schema source whose ID is also an item in the application model. The constructor registers the
 * listener with the project, so one instance receives both kinds of event.
 */
package com.talnoro.ghTester.project.registries;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectEvent;
import com.talnoro.ghTester.project.core.ProjectListener;
import com.talnoro.ghTester.schema.resourcehandler.ResourceHandler;
import com.talnoro.ghTester.schema.resourcehandler.ResourceHandlerManager;
import com.talnoro.schema.SchemaSource;

import java.util.ArrayList;
import java.util.Set;

class ResourceHandlerListener implements
		IApplicationModelListener, ProjectListener {

	private final Project m_project;
	
	public ResourceHandlerListener( Project project ) {
		this.m_project = project;
		m_project.addProjectListener(this);
	}


	@Override
	public void projectEvent(ProjectEvent event) {
		
		if( event.getType() == ProjectEvent.Type.ENVIRONMENT_CHANGED ) {
			Project project = event.getProject();
			IApplicationModel appModel = project.getApplicationModel();
			
			// Inform all the schema ones of the environment change, it doesn't
			// matter about any with no resource.
			for(SchemaSource s : new ArrayList<SchemaSource>(m_project.getSchemaProvider().getSources())) {
				// Sources with no matching application item, such as placeholder sources, are
				// skipped.
				if ( appModel.containsItem(s.getID())) {
					EditableResource er = appModel.getEditableResource(s.getID());
					if ( er != null ) {
						for( ResourceHandler rh : X_getHandlers(er.getType())) {
							rh.environmentChanged(er, m_project.getSchemaProvider(), m_project);
						}
					}
				}
			}
		}
	}
	
	@Override
	public void applicationItemEvent(ApplicationModelEvent event) {
		// Events without an item carry no type, so no handler can be chosen.
		if (event.getItem() == null )
			return;
		
		Set<ResourceHandler> rhs = X_getHandlers(event.getItem().getType());
		// Returning here avoids deserialising a resource when no handler would use it.
		if (rhs.isEmpty())
			return;
		
		switch (event.getType()) {
			case ITEM_ADDED:
				X_itemInserted(event, rhs);
				break;
			case ITEM_REMOVED:
				X_itemRemoved(event, rhs);
				break;
			
			// Rename, change and move are all reported to handlers as a resource change; other
			// event types are ignored.
			case ITEM_RENAMED:
			case ITEM_CHANGED:	
			case ITEM_MOVED:	
				X_itemChanged(event, rhs);
				break;
		}
	}

	private void X_itemInserted(ApplicationModelEvent event, Set<ResourceHandler> rhs) {
		// A resource that cannot be built, giving null, is not reported to any handler.
		EditableResource er = X_getEditableResource(event, ResourceDeserialisationContext.createDefaultContext());
		if( er != null ) {
			for( ResourceHandler rh : rhs ) {
				rh.resourceAdded(er, m_project.getSchemaProvider(), m_project);
			}
		}
	}

	private void X_itemChanged(ApplicationModelEvent event, Set<ResourceHandler> rhs) {
		EditableResource er = X_getEditableResource(event, ResourceDeserialisationContext.createDefaultContext());
		if( er != null ) {
			for( ResourceHandler rh : rhs ) {
				rh.resourceChanged(er, m_project.getSchemaProvider(), m_project);
			}
		}
	}

	private void X_itemRemoved(ApplicationModelEvent event, Set<ResourceHandler> rhs) {
		// Removal passes only the ID and type, and builds no editable resource. An item with a
		// null ID is not reported.
		String resourceID = event.getItem().getID();
		String resourceType = event.getItem().getType();
		if( resourceID != null) {
			for( ResourceHandler rh : rhs ) {
				rh.resourceRemoved(resourceID, resourceType, m_project.getSchemaProvider(), m_project);
			}
		}
	}
	
	private Set<ResourceHandler> X_getHandlers(String resourceType) {
		return ResourceHandlerManager.getInstance().getHandlers(resourceType);
	}
	
	private EditableResource X_getEditableResource(ApplicationModelEvent event, ResourceDeserialisationContext context ) {
		return event.getEditableResource(context);
	}
}
