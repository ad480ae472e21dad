/*
 * Connects a synchronisation run to a project's application model: sync source items are resolved
 * to application items, new resources are added, and existing ones are updated or merged. The
 * constructor registers a listener that reports edits to syncable items back through
 * fireTargetUpdated, and dispose removes it again. Item resolution in asApplicationItem tries the
 * item ID first, then falls back to the sync model, which searches the serialised sync details of
 * items for the sync source ID. Items that have a target type are editable resources; items
 * without one are plain files in the parent's folder of the backing store. Each write refreshes
 * the item's sync details and sets the flag that updates its last-sync timestamp.
 */
package com.talnoro.ghTester.synchronisation.impl;

import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.domainmodel.model.DomainModelManager;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.environment.editableresource.EnvironmentEditableResource;
import com.talnoro.ghTester.environment.model.BindingEnvironment;
import com.talnoro.ghTester.environment.model.DefaultPropertiesEnvironment;
import com.talnoro.ghTester.environment.model.EnvironmentProperty;
import com.talnoro.ghTester.gui.AbstractEditableResource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.synchronisation.model.SyncModel;
import com.talnoro.ghTester.synchronisation.model.SyncSerialisedDetails;
import com.talnoro.ghTester.synchronisation.model.SyncSource;
import com.talnoro.ghTester.synchronisation.model.SyncSourceItem;
import com.talnoro.ghTester.synchronisation.model.SyncSourceParserContext;
import com.talnoro.ghTester.synchronisation.model.SyncUtils;
import com.talnoro.ghTester.synchronisation.model.utils.AbstractSyncTarget;
import com.talnoro.ghTester.synchronisation.registry.SynchronisationRegistryFactory;
import com.talnoro.utils.PairValue;
import com.google.common.base.Predicates;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A sync target that writes synchronised resources into the project's application model
 */
public class WorkspaceSyncTarget extends AbstractSyncTarget {

	/**
	 * Taken from the project once in the constructor; every lookup, write and listener
	 * registration in this class goes through this model.
	 */
	private final IApplicationModel m_applicationModel;
	/**
	 * Kept as a field so that dispose can remove the same listener instance that the constructor
	 * registered.
	 */
	private final IApplicationModelListener m_listener;
	private final Project m_project;

	public WorkspaceSyncTarget(Project project) {
		m_project = project;
		m_applicationModel = project.getApplicationModel();

		m_listener = new IApplicationModelListener() {

			@Override
			public void applicationItemEvent(ApplicationModelEvent event) {
				// Events whose resource cannot be loaded, or whose resource carries no sync
				// details, produce no notification, so items that were never synchronised are
				// ignored.
				EditableResource editableResource= event.getEditableResource( ResourceDeserialisationContext.createDefaultContext() );
				if (editableResource != null) {
					SyncSerialisedDetails serialisedSyncDetails = editableResource.getSerialisedSyncDetails();
					if (serialisedSyncDetails != null) {
						fireTargetUpdated(event.getItem().getID(), serialisedSyncDetails);
					}
				}
			}
		};
		// Only ITEM_CHANGED events for the types in the synchronisation registry reach the
		// listener, so additions, removals and other resource types are not reported.
		m_applicationModel.addListener(m_listener, EnumSet.of(ApplicationModelEvent.ApplicationModelEventType.ITEM_CHANGED), SynchronisationRegistryFactory.getSyncableTypes());
	}

	/**
	 * Until this is called, the listener stays registered on the application model and keeps
	 * firing target-updated notifications.
	 */
	public void dispose() {
		m_applicationModel.removeListener(m_listener);
	}

	public IApplicationModel getApplicationModel() {
		return m_applicationModel;
	}

	@Override
	public SyncSerialisedDetails getSerialisedDetails(SyncModel model, SyncSourceItem i) {
		IApplicationItem item = asApplicationItem(model, i);
		if (item != null) {
			// Any exception while loading or reading the resource, for example a failed cast to
			// AbstractEditableResource, is reported as null, the same as a missing item.
			try {
				EditableResource editableResource = asEditableResource(item);
				return editableResource.getSerialisedSyncDetails();
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	@Override
	public boolean targetExists(SyncModel model, SyncSourceItem item) {
		// Items with a target type exist when they can be resolved as application items. Items
		// without one are checked as binary files under their resolved parent.
		if(item.getTargetType()!=null){
		if (asApplicationItem(model, item) != null) {
			return true;
		}
		return false;
		}else{
			IApplicationItem parent;
			SyncSourceItem p=item.getParent();
			if(p!=null)
				parent = asApplicationItem(model,p);
			else{
				// A top-level source item has no parent item, so its parent is the default parent
				// ID computed from the item itself.
				parent=m_applicationModel.getItem(WorkspaceSyncUtils.getDefaultParentIDForSourceItem(item));
			}
			if(parent!=null){
				// If no filename can be derived for the item under this parent, the item is
				// counted as missing.
				String filename = SyncUtils.getBinaryFilename(parent, item);
				if(filename!=null){
					return this.m_applicationModel.getBackingStore().exists(parent.getID(), filename);
				}
			}
			return false;
		}
	}

	@Override
	public SyncSourceParserContext createContext() {
		return new WorkspaceParserContext(this,m_project);
	}

	@Override
	public void createTarget(SyncSourceItem targetItem, Object resource) {
		try {
			// This overload resolves the parent by item ID only, with no sync model fallback, adds
			// only EditableResource values and attaches no new sync details; any failure is
			// rethrown unchecked.
			SyncSourceItem parent = targetItem.getParent();
			String parentItemID;
			//without a parent, use the default parent
			if(parent!=null){
				IApplicationItem item = m_applicationModel.getItem(parent.getItemID());
				// If the parent item is missing, parentItemID stays null and nothing is created,
				// with no error.
				parentItemID = item == null ? null : item.getID();
			}else{
				parentItemID=WorkspaceSyncUtils.getDefaultParentIDForSourceItem(targetItem);
			}
			if(parentItemID!=null){
				if (resource instanceof EditableResource) {
					EditableResource er=(EditableResource) resource;
					String name = targetItem.getName();
					// Physical domain model types are named from the resource itself rather than
					// from the source item's name.
					if(DomainModelManager.getInstance().isPhysicalType(er.getType())) {
						name = DomainModelUtils.getPhysicalResourceName(er);
					}
					m_applicationModel.addItem(
							parentItemID,
							name,
							er);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void createTarget(SyncModel model, SyncSourceItem targetItem, Object resource) {
		// Unlike the one-argument overload, the parent is resolved through the sync model
		// fallback, fresh sync details are attached, and raw byte arrays are accepted.
		SyncSourceItem parent = targetItem.getParent();
		String parentItemID;
		//without a parent, use the default parent
		if(parent!=null){
			IApplicationItem item = asApplicationItem(model, parent);
			parentItemID = item == null ? null : item.getID();
		}
		else{
			parentItemID=WorkspaceSyncUtils.getDefaultParentIDForSourceItem(targetItem);
		}
		try {
			if(parentItemID!=null){
				if (resource instanceof EditableResource) {
					// The details are set before addItem, so the added resource already records
					// its sync source ID, compare info and internal paths.
					SyncSerialisedDetails serialisedSyncDetails = new SyncSerialisedDetails();
					serialisedSyncDetails.setSyncSourceID(targetItem.getSyncSourceID());
					serialisedSyncDetails.setSyncCompareInfo(targetItem.getSyncCompareInfo());
					serialisedSyncDetails.setSyncSourceInternalPaths(targetItem.getSyncSourceInternalPaths());
					serialisedSyncDetails.setUpdateLastSyncTimestamp(true);
					((EditableResource)resource).setSerialisedSyncDetails(serialisedSyncDetails);
					EditableResource er=(EditableResource) resource;
					String name = targetItem.getName();
					if(DomainModelManager.getInstance().isPhysicalType(er.getType())) {
						name = DomainModelUtils.getPhysicalResourceName(er);
					}
					m_applicationModel.addItem(
							parentItemID,
							name,
							er); 
				}
				else if(resource instanceof byte[]){
					// The bytes are written as a file named after the source item into the
					// parent's folder of the backing store.
					this.m_applicationModel.getBackingStore().write(parentItemID, targetItem.getName(), new java.io.ByteArrayInputStream((byte[])resource));
				}
			}
		} catch (ApplicationModelException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void markAsSynced(SyncModel model, SyncSourceItem targetItem) {
		IApplicationItem itemForPath = asApplicationItem(model, targetItem);

		try {
			EditableResource targetEditableResource = asEditableResource(itemForPath);
			if (targetEditableResource != null) {
				SyncSerialisedDetails serialisedSyncDetails = targetEditableResource.getSerialisedSyncDetails();
				if (serialisedSyncDetails != null) {
					// Only the timestamp flag changes here; the source ID, compare info and paths
					// stay as they were.
					serialisedSyncDetails.setUpdateLastSyncTimestamp(true);
					m_applicationModel.saveEditableResource(itemForPath.getID(), targetEditableResource);
				}
			}
		} catch (IllegalStateException e) {
			Logger.getLogger(WorkspaceSyncTarget.class.getName()).log(Level.INFO, e.getMessage());
		}
	}

	@Override
	public void mergeTarget(SyncModel model, SyncSourceItem targetItem, Object resource) {
		// Values that are not AbstractEditableResource are ignored. The existing target is loaded,
		// its sync details are refreshed from targetItem, and it is saved.
		if (resource instanceof AbstractEditableResource) {
			IApplicationItem itemForPath = asApplicationItem(model, targetItem);

			try {
				AbstractEditableResource targetEditableResource = asEditableResource(itemForPath);
				SyncSerialisedDetails serialisedSyncDetails = targetEditableResource.getSerialisedSyncDetails();
				if (serialisedSyncDetails != null) {
					serialisedSyncDetails.setSyncSourceID(targetItem.getSyncSourceID());
					serialisedSyncDetails.setSyncCompareInfo(targetItem.getSyncCompareInfo());
					serialisedSyncDetails.setSyncSourceInternalPaths(targetItem.getSyncSourceInternalPaths());
					serialisedSyncDetails.setUpdateLastSyncTimestamp(true);
				}
				m_applicationModel.saveEditableResource(itemForPath.getID(), targetEditableResource);
			} catch (IllegalStateException e) {
				Logger.getLogger(WorkspaceSyncTarget.class.getName()).log(Level.INFO, e.getMessage());
			}
		}
	}

	@Override
	public void updateTarget(SyncModel model, SyncSourceItem targetItem, Object resource) {
		if (resource instanceof AbstractEditableResource) {
			IApplicationItem itemForPath = asApplicationItem(model, targetItem);

			try {
				AbstractEditableResource targetEditableResource = asEditableResource(itemForPath);
				// The incoming state is copied by saving it to an XML config and restoring it into
				// the existing target, so the content is replaced while the item keeps its ID and
				// place in the model.
				SimpleXMLConfig config = new SimpleXMLConfig();
				((AbstractEditableResource)resource).saveResourceState(config);
				targetEditableResource.restoreResourceState(config,  ResourceDeserialisationContext.createDefaultContext());

				// The details are read after the restore so that the values set below are the ones
				// that get saved.
				SyncSerialisedDetails serialisedSyncDetails = targetEditableResource.getSerialisedSyncDetails();
				if (serialisedSyncDetails != null) {
					serialisedSyncDetails.setSyncSourceID(targetItem.getSyncSourceID());
					serialisedSyncDetails.setSyncCompareInfo(targetItem.getSyncCompareInfo());
					serialisedSyncDetails.setSyncSourceInternalPaths(targetItem.getSyncSourceInternalPaths());
					serialisedSyncDetails.setUpdateLastSyncTimestamp(true);
				}
				m_applicationModel.saveEditableResource(itemForPath.getID(), targetEditableResource);
			} catch (IllegalStateException e) {
				Logger.getLogger(WorkspaceSyncTarget.class.getName()).log(Level.INFO, e.getMessage());
			}
		}
	}

	/**
	 * Looks the item up by its id, falling back to the sync model lookup.
	 */
	public IApplicationItem asApplicationItem(SyncModel model, SyncSourceItem targetItem) {
		// A direct ID match wins; otherwise the sync model searches for the item, using a callback
		// that returns the items holding sync details for a given sync source ID.
		String itemID = targetItem.getItemID();
		IApplicationItem item = m_applicationModel.getItem(itemID);
		if (item == null) {
			return model.lookup(targetItem,
					(String syncSourceId) -> getSerialisedSyncDetailsForChildren(syncSourceId));
		}
		return item;
	}

	/**
	 * @return the id of the environment that the given sync source is bound to, or {@code null} if not bound
	 */
	private String getBoundEnvironmentID(SyncSource syncSource) {
		// The binding is stored as the sync source details string of the resource whose ID is the
		// sync source's ID.
		EditableResource resource = m_applicationModel.getEditableResource(syncSource.getID());
		if (resource != null) {
			return resource.getSyncSourceDetails();
		}
		return null;
	}

	private AbstractEditableResource asEditableResource(IApplicationItem item) {
		if (item == null) {
			return null;
		}
		// The result is cast, so a resource that is not an AbstractEditableResource throws
		// ClassCastException.
		return (AbstractEditableResource) m_applicationModel.getEditableResource(item.getID());
	}

	@Override
	public boolean targetUpdatedSinceLastSync(SyncModel model, SyncSourceItem object) {
		IApplicationItem itemForPath = asApplicationItem(model, object);
		AbstractEditableResource targetEditableResource = asEditableResource(itemForPath);
		SyncSerialisedDetails serialisedSyncDetails  = targetEditableResource.getSerialisedSyncDetails();
		if (serialisedSyncDetails != null) {
			// Example: a last sync at 1000 and an update at 1500 returns true; equal timestamps
			// return false, and so does a resource with no sync details.
			if (serialisedSyncDetails.getLastSyncTimestamp() < targetEditableResource.getUpdatedTimestamp()) {
				return true;
			}
			return false;
		}
		return false;
	}

	@Override
	public boolean environmentExists(SyncSource syncSource) {
		String boundID = getBoundEnvironmentID(syncSource);
		if (boundID != null) {
			// True only when a binding ID is recorded and an item with that ID is still present in
			// the model.
			if (m_applicationModel.getItem(boundID) != null) {
				return true;
			}
			return false;
		}
		return false;
	}

	@Override
	public void mergeEnvironment(SyncSource syncSource,
			Set<PairValue<EnvironmentProperty, Boolean>> environmentVariables, Map<String, String> logicalToPhysicalBindings) {
		// get environment editable resource
		try {
			String boundID = getBoundEnvironmentID(syncSource);
			if (boundID != null) {
				EnvironmentEditableResource environmentResource = (EnvironmentEditableResource) m_applicationModel.getEditableResource(boundID);
				if (environmentResource != null) {
					BindingEnvironment bindingEnvironment = environmentResource.getEnvironment();
					DefaultPropertiesEnvironment defaultEnvironment = environmentResource.getParentEnvironment();
					// add env vars
					for (PairValue<EnvironmentProperty, Boolean> property : environmentVariables) {
						EnvironmentProperty environmentProperty = property.getFirst(); 
						boolean addToDefault = property.getSecond();
						// The Boolean in each pair selects where the property goes: true writes it
						// to the default (parent) environment, false to the binding environment.
						if (addToDefault) {
							// add the property to the default environment
							defaultEnvironment.setProperty(environmentProperty.getName(), environmentProperty.getValue(), environmentProperty.getDescription());
						} else {
							bindingEnvironment.setProperty(environmentProperty.getName(), environmentProperty.getValue(), environmentProperty.getDescription());
						}
					}

					// Each logical ID is bound to the physical ID mapped to it.
					for (String logicalID : logicalToPhysicalBindings.keySet()) {
						bindingEnvironment.addBinding(logicalID, logicalToPhysicalBindings.get(logicalID));
					}

					// One save after all properties and bindings have been applied to the
					// environment resource.
					m_applicationModel.saveEditableResource(boundID, environmentResource);
				}
			}
		} catch (IllegalStateException e) {
			Logger.getLogger(WorkspaceSyncTarget.class.getName()).log(Level.INFO, e.getMessage());
		}
	}

	@Override
	public Project getProject() {
		return m_project;
	}

	/**
	 * @return items corresponding to a sync source id 
	 */
	private Map<IApplicationItem, SyncSerialisedDetails> getSerialisedSyncDetailsForChildren(String syncSourceId) {
		// The always-true predicate adds no filter beyond the sync source ID; this is the callback
		// that asApplicationItem passes to the sync model lookup.
		return SyncUtils.getSerialisedSyncDetailsForChildren(syncSourceId, m_applicationModel, Predicates.alwaysTrue());
	}
}
