/*
 * Keeps the identity list of AuthenticationManager in step with the identity items of the
 * application model, keyed by item ID. Added, renamed, changed and moved items are restored and
 * registered again under their ID. Removed items are dropped by ID, and events for other item
 * types are ignored.
 */
package com.talnoro.ghTester.identity;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.identity.AuthenticationManager;

public class IdentityEditableResourceRegistry implements IApplicationModelListener {

	@Override
	public void applicationItemEvent(ApplicationModelEvent evt) {
		String itemType = evt.getItem().getType();
		if (!IdentityEditableResource.TEMPLATE_TYPE.equals(itemType)) return;
		
		switch(evt.getType()) {
			case ITEM_ADDED:
			case ITEM_RENAMED:
			case ITEM_CHANGED:
			case ITEM_MOVED:
				createOrUpdateIdentityResource(evt);
				break;
		  	case ITEM_REMOVED:
		  		removeIdentityResource(evt);
		  		break;
		  	default:
		  		break;
		}
	}

	private void createOrUpdateIdentityResource(ApplicationModelEvent evt) {
		// Restores a resource from the event using the default deserialisation context.
		IdentityEditableResource resource = evt.getEditableResource(IdentityEditableResource.class, ResourceDeserialisationContext.createDefaultContext());
		if (resource == null) { //Could not restore
			return;
		}
		AuthenticationManager am = AuthenticationManager.getInstance();
		// The same call handles both additions and later changes; nothing is removed first.
		am.addIdentity(evt.getItem().getID(), resource.getIdentityResource());
	}


	private void removeIdentityResource(ApplicationModelEvent evt) {
		AuthenticationManager am = AuthenticationManager.getInstance();
		am.removeIdentity(evt.getItem().getID());
	}

}
