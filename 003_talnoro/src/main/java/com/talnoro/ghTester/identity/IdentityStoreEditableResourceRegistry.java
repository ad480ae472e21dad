/*
 * Mirrors the identity store items of the application model into AuthenticationManager, keyed by
 * item ID. Insertions register the store and removals unregister it. Moves, renames and changes
 * unregister the store and then register it again. A store is registered only when its item
 * restores and has a keystore URL.
 */
package com.talnoro.ghTester.identity;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.identity.AuthenticationManager;

/**
 * Observer for IdentityStoreEditableResource that will forward appropriate
 * keystore information to the AuthenticationManager
 *
 */
public class IdentityStoreEditableResourceRegistry implements IApplicationModelListener {
	@SuppressWarnings("unused")
	private final Project m_project;
	
	public IdentityStoreEditableResourceRegistry(Project project) {
		m_project = project;
		
	}


	@Override
	public void applicationItemEvent(ApplicationModelEvent evt) {
		String itemType = evt.getItem().getType();
		// Items of any other type are ignored.
		if (!"identity_store_resource".equals(itemType)) return;
		
		switch(evt.getType()) {
			case ITEM_ADDED:
				X_storeItemInserted(evt);
				break;
		  	case ITEM_REMOVED:
		  		X_storeItemRemoved(evt);
		  		break;
		  	case ITEM_MOVED:
		  	case ITEM_RENAMED:
		  	case ITEM_CHANGED:
		  		X_storeItemChanged(evt);
		  		break;
		  	default:
		  		break;
		}	
	}

	/**
	 * Registers the store under the item ID, with the display description of the resource as its
	 * name.
	 */
	private void X_create(ApplicationModelEvent evt, IdentityStoreEditableResource _resource) {
		AuthenticationManager am = AuthenticationManager.getInstance();
		am.addIdentityStore(evt.getItem().getID(),
							_resource.getIdStore(),
							_resource.getSelfDescribingDescriptionNoPrefix() // Name of edit resource, not content of the store
							);
	}
	private void X_storeItemInserted(ApplicationModelEvent evt) {
		IdentityStoreEditableResource _resource = evt.getEditableResource(IdentityStoreEditableResource.class, ResourceDeserialisationContext.createDefaultContext());
		if (_resource == null || _resource.getKeyStoreUrl() == null) { 
			// Could not restore, or no keystore URL, therefore don't add.
			return;
		}
		X_create(evt, _resource);
	}

	private void X_storeItemRemoved(ApplicationModelEvent evt) {
		AuthenticationManager am = AuthenticationManager.getInstance();
		am.removeIdentityStore(evt.getItem().getID());
	}


	/**
	 * The checks run before the removal, so a change that fails to restore or clears the URL
	 * leaves the earlier registration in place.
	 */
	private void X_storeItemChanged(ApplicationModelEvent evt) {
		IdentityStoreEditableResource _resource = evt.getEditableResource(IdentityStoreEditableResource.class, ResourceDeserialisationContext.createDefaultContext());
		if (_resource == null || _resource.getKeyStoreUrl() == null) { 
			// Could not restore, or no keystore URL, therefore don't add.
			return;
		}
		// Removing before adding leaves one registration under the ID, holding the current values.
		X_storeItemRemoved(evt);
		X_create(evt, _resource);
	}

}
