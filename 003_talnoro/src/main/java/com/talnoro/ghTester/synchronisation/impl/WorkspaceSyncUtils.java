package com.talnoro.ghTester.synchronisation.impl;

import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.domainmodel.model.DomainModelManager;
import com.talnoro.ghTester.synchronisation.model.SyncSourceItem;

/**
 * Where synchronised items go in the workspace when their sync source gives them no parent.
 */
public final class WorkspaceSyncUtils {

	private WorkspaceSyncUtils() {
	}

	/**
	 * @return the physical root for an item that becomes a physical resource, else the logical
	 *         root
	 */
	public static String getDefaultParentIDForSourceItem(SyncSourceItem item) {
		String type = item.getTargetType();
		if (type != null && DomainModelManager.getInstance().isPhysicalType(type)) {
			return ApplicationModelRoot.PHYSICAL.getRootID();
		}
		return ApplicationModelRoot.LOGICAL.getRootID();
	}
}
