/*
 * Editable resource that records its owning logical component; the monitoring page sets this link.
 */
package com.talnoro.ghTester.domainmodel.utils;

import com.talnoro.ghTester.gui.EditableResource;

public interface MonitorableResource extends EditableResource {

	EditableResource getLogicalComponent();
	
	void setLogicalComponent(EditableResource logicalComponent);
	
}
